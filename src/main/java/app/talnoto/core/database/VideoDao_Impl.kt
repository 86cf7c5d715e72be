/*
 * Reads and writes video rows in a Room database for VideoDao: each method prepares SQL, binds its
 * arguments by 1-based index, steps through the result and maps each row, column by column, into
 * VideoRow, SeriesRow, KnownVideoRow or VideoTechTarget. The four writes run through
 * performSuspending on a write connection inside a transaction. Reads come in two shapes: Flow
 * methods built on createFlow, which re-run their query whenever a listed table changes, and
 * suspend methods that read once on a read-only connection. Eight methods share one 44-column
 * SELECT that left-joins video to video_user_data and video_match, while the three series queries
 * group kind-1 rows by seriesKey and join series_match. Every statement is closed in a finally
 * block before its connection is given back.
 */
package app.talnoto.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Every read method maps columns by position, so index 0 is the first selected expression. Adding,
 * removing or reordering a selected column means renumbering every getLong, getText, getDouble and
 * isNull call after it. It also means checking the positional arguments passed to the VideoRow or
 * SeriesRow constructor. The three fields are set once in init and never reassigned.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class VideoDao_Impl(
  __db: RoomDatabase,
) : VideoDao {
  /**
   * Every statement runs against this database. Each call borrows a connection through
   * performSuspending or createFlow and gives it back, so the DAO holds no connection between calls.
   */
  private val __db: RoomDatabase

  /**
   * Built once in the initializer and reused by every insertVideos call.
   */
  private val __insertAdapterOfVideoEntity: EntityInsertAdapter<VideoEntity>

  /**
   * Used only by updateVideos. Like the insert adapter, it is created once and shared by every
   * call. Which columns it writes, and how it picks the row to change, is decided inside
   * VideoEntityUpdateAdapter, not in this class.
   */
  private val __updateAdapterOfVideoEntity: EntityDeleteOrUpdateAdapter<VideoEntity>
  /**
   * Stores the database before the adapters are built. Neither adapter receives the database
   * itself, because each call hands them the connection it borrowed.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfVideoEntity = VideoEntityInsertAdapter()
    this.__updateAdapterOfVideoEntity = VideoEntityUpdateAdapter()
  }

  /**
   * Writes inside one transaction, so an exception part-way keeps none of the rows. The returned
   * list has one entry per input entity, in input order: the new row ids. A conflict aborts the
   * insert with an exception. An empty input returns an empty list.
   */
  public override suspend fun insertVideos(videos: List<VideoEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfVideoEntity.insertAndReturnIdsList(_connection, videos)
  }

  /**
   * Calls handleMultiple on a write connection inside a transaction (performSuspending with
   * isReadOnly false, inTransaction true). If one entity's update throws, the updates already made
   * in this call are rolled back with it. Nothing is returned, so the caller cannot learn how many
   * rows changed.
   */
  public override suspend fun updateVideos(videos: List<VideoEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfVideoEntity.handleMultiple(_connection, videos)
  }

  /**
   * Emits the number of video rows whose missingSince is NULL, and emits again after writes to the
   * video table, because createFlow re-runs its block when a listed table is invalidated. A row
   * flagged by markMissing drops out of the count on the next emission. activeVideoCount runs the
   * same SQL once instead of observing it.
   */
  public override fun videoCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM video WHERE missingSince IS NULL"
    // Only video is observed, since the count reads nothing else, so writes to video_user_data or
    // the match tables do not re-run this query.
    return createFlow(__db, false, arrayOf("video")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) without GROUP BY yields exactly one row even on an empty table, with the value
        // 0. The else branch only supplies 0 if no row comes back at all.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when stepping or reading throws,
        // before the connection goes back to the database.
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to limit present rows whose kind is 0, each joined with its user data and match data,
   * ordered by sortKey then id. The list is emitted again whenever video, video_user_data or
   * video_match changes, so a new resume position or match result refreshes it without another
   * call.
   */
  public override fun movies(limit: Int): Flow<List<VideoRow>> {
    // The two LEFT JOINs keep every video even when it has no video_user_data or video_match row.
    // COALESCE turns the missing resume, watched, playCount and favorite values into 0, while
    // watchedAtMs, lastPlayedMs and every m.* column stay NULL. The id tie-breaker after sortKey
    // gives rows with equal sortKey a fixed order, so the same data always yields the same list
    // and the same cut at LIMIT.
    val _sql: String =
        """
        |
        |    SELECT v.id AS id, v.kind AS kind, v.title AS title, v.year AS year, v.seriesTitle AS seriesTitle, v.seriesKey AS seriesKey,
        |           v.season AS season, v.episode AS episode, v.episodeTitle AS episodeTitle, v.parseConfidence AS parseConfidence,
        |           v.displayName AS displayName, v.uri AS uri, v.durationMs AS durationMs, v.sizeBytes AS sizeBytes, v.mime AS mime,
        |           v.container AS container, v.width AS width, v.height AS height, v.videoMime AS videoMime, v.audioMime AS audioMime,
        |           v.audioChannels AS audioChannels, v.hdrFormat AS hdrFormat, v.dateAddedMs AS dateAddedMs,
        |           COALESCE(u.resumePositionMs, 0) AS resumePositionMs, COALESCE(u.resumeDurationMs, 0) AS resumeDurationMs,
        |           COALESCE(u.watched, 0) AS watched, u.watchedAtMs AS watchedAtMs, COALESCE(u.playCount, 0) AS playCount,
        |           u.lastPlayedMs AS lastPlayedMs, COALESCE(u.favorite, 0) AS favorite,
        |           m.matchStatus AS matchStatus, m.title AS matchTitle, m.originalTitle AS matchOriginalTitle, m.overview AS matchOverview,
        |           m.year AS matchYear, m.genres AS matchGenres, m.posterLocalPath AS matchPosterLocalPath,
        |           m.backdropLocalPath AS matchBackdropLocalPath, m.stillLocalPath AS matchStillLocalPath,
        |           m.releaseDate AS matchReleaseDate, m.airDate AS matchAirDate, m.voteAverage AS matchVoteAverage,
        |           m.voteCount AS matchVoteCount, m.runtimeMinutes AS matchRuntimeMinutes
        | FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN video_match m ON m.videoId = v.id  WHERE v.kind = 0 AND v.missingSince IS NULL ORDER BY v.sortKey, v.id LIMIT ?
        """.trimMargin()
    // Only changes to these three tables trigger a re-query. If the SQL is extended to read
    // another table, that table's name has to be added to this array, or changes to it will not
    // refresh the Flow.
    return createFlow(__db, false, arrayOf("video", "video_user_data", "video_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The limit is bound as a 64-bit integer to the single placeholder. SQLite treats a
        // negative LIMIT as no upper bound, so -1 returns every matching row, and a limit of 0
        // returns an empty list.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<VideoRow> = mutableListOf()
        // Each successful step() yields one result row, and the loop ends when step() returns
        // false. An empty result therefore produces an empty list, never null.
        while (_stmt.step()) {
          val _item: VideoRow
          val _tmpId: Long
          // Indices follow the SELECT list: 0 is v.id, 22 is v.dateAddedMs, 23 to 29 are the
          // user-data columns and 30 to 43 the match columns. Columns mapped to non-null Kotlin
          // types are read without an isNull check. Nullable ones are tested first, so an SQL NULL
          // becomes a Kotlin null rather than a default value.
          _tmpId = _stmt.getLong(0)
          val _tmpKind: Int
          _tmpKind = _stmt.getLong(1).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(2)
          // The isNull test comes before the read because getLong on a NULL column returns 0,
          // which would make a missing year indistinguishable from a stored 0.
          val _tmpYear: Int?
          if (_stmt.isNull(3)) {
            _tmpYear = null
          } else {
            // SQLite integers are 64-bit; toInt() narrows to Kotlin Int by keeping the low 32
            // bits, so a stored 2021 reads back as 2021.
            _tmpYear = _stmt.getLong(3).toInt()
          }
          val _tmpSeriesTitle: String?
          if (_stmt.isNull(4)) {
            _tmpSeriesTitle = null
          } else {
            _tmpSeriesTitle = _stmt.getText(4)
          }
          val _tmpSeriesKey: String?
          if (_stmt.isNull(5)) {
            _tmpSeriesKey = null
          } else {
            _tmpSeriesKey = _stmt.getText(5)
          }
          val _tmpSeason: Int?
          if (_stmt.isNull(6)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getLong(6).toInt()
          }
          val _tmpEpisode: Int?
          if (_stmt.isNull(7)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getLong(7).toInt()
          }
          val _tmpEpisodeTitle: String?
          if (_stmt.isNull(8)) {
            _tmpEpisodeTitle = null
          } else {
            _tmpEpisodeTitle = _stmt.getText(8)
          }
          // parseConfidence is declared non-null, so it is read directly, and a NULL in that
          // column would read as 0.
          val _tmpParseConfidence: Int
          _tmpParseConfidence = _stmt.getLong(9).toInt()
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(10)
          val _tmpUri: String
          _tmpUri = _stmt.getText(11)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(12)
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(13)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(13)
          }
          val _tmpMime: String?
          if (_stmt.isNull(14)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(14)
          }
          val _tmpContainer: String?
          if (_stmt.isNull(15)) {
            _tmpContainer = null
          } else {
            _tmpContainer = _stmt.getText(15)
          }
          val _tmpWidth: Int?
          if (_stmt.isNull(16)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(16).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(17)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(17).toInt()
          }
          val _tmpVideoMime: String?
          if (_stmt.isNull(18)) {
            _tmpVideoMime = null
          } else {
            _tmpVideoMime = _stmt.getText(18)
          }
          val _tmpAudioMime: String?
          if (_stmt.isNull(19)) {
            _tmpAudioMime = null
          } else {
            _tmpAudioMime = _stmt.getText(19)
          }
          val _tmpAudioChannels: Int?
          if (_stmt.isNull(20)) {
            _tmpAudioChannels = null
          } else {
            _tmpAudioChannels = _stmt.getLong(20).toInt()
          }
          val _tmpHdrFormat: String?
          if (_stmt.isNull(21)) {
            _tmpHdrFormat = null
          } else {
            _tmpHdrFormat = _stmt.getText(21)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(22)
          // Column 23 comes from COALESCE(u.resumePositionMs, 0), so it is never NULL and needs no
          // isNull check. A video with no video_user_data row reads 0 here, and the same holds for
          // columns 24, 25, 27 and 29.
          val _tmpResumePositionMs: Long
          _tmpResumePositionMs = _stmt.getLong(23)
          val _tmpResumeDurationMs: Long
          _tmpResumeDurationMs = _stmt.getLong(24)
          // SQLite has no boolean type, so the integer is read and any non-zero value counts as
          // true. A stored 1 gives true, and so would a stored 2. A stored 0, or the COALESCE
          // default for a missing user-data row, gives false.
          val _tmpWatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(25).toInt()
          _tmpWatched = _tmp != 0
          // watchedAtMs is not wrapped in COALESCE, so it is NULL both when the user-data row is
          // missing and when that row holds no value. The isNull check maps both cases to Kotlin
          // null.
          val _tmpWatchedAtMs: Long?
          if (_stmt.isNull(26)) {
            _tmpWatchedAtMs = null
          } else {
            _tmpWatchedAtMs = _stmt.getLong(26)
          }
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(27).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(28)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(28)
          }
          val _tmpFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(29).toInt()
          _tmpFavorite = _tmp_1 != 0
          // Every column from index 30 on comes from the video_match left join. When a video has
          // no match row, each of them is NULL, so all fourteen match fields map to null together.
          val _tmpMatchStatus: Int?
          if (_stmt.isNull(30)) {
            _tmpMatchStatus = null
          } else {
            _tmpMatchStatus = _stmt.getLong(30).toInt()
          }
          val _tmpMatchTitle: String?
          if (_stmt.isNull(31)) {
            _tmpMatchTitle = null
          } else {
            _tmpMatchTitle = _stmt.getText(31)
          }
          val _tmpMatchOriginalTitle: String?
          if (_stmt.isNull(32)) {
            _tmpMatchOriginalTitle = null
          } else {
            _tmpMatchOriginalTitle = _stmt.getText(32)
          }
          val _tmpMatchOverview: String?
          if (_stmt.isNull(33)) {
            _tmpMatchOverview = null
          } else {
            _tmpMatchOverview = _stmt.getText(33)
          }
          val _tmpMatchYear: Int?
          if (_stmt.isNull(34)) {
            _tmpMatchYear = null
          } else {
            _tmpMatchYear = _stmt.getLong(34).toInt()
          }
          val _tmpMatchGenres: String?
          if (_stmt.isNull(35)) {
            _tmpMatchGenres = null
          } else {
            _tmpMatchGenres = _stmt.getText(35)
          }
          val _tmpMatchPosterLocalPath: String?
          if (_stmt.isNull(36)) {
            _tmpMatchPosterLocalPath = null
          } else {
            _tmpMatchPosterLocalPath = _stmt.getText(36)
          }
          val _tmpMatchBackdropLocalPath: String?
          if (_stmt.isNull(37)) {
            _tmpMatchBackdropLocalPath = null
          } else {
            _tmpMatchBackdropLocalPath = _stmt.getText(37)
          }
          val _tmpMatchStillLocalPath: String?
          if (_stmt.isNull(38)) {
            _tmpMatchStillLocalPath = null
          } else {
            _tmpMatchStillLocalPath = _stmt.getText(38)
          }
          val _tmpMatchReleaseDate: String?
          if (_stmt.isNull(39)) {
            _tmpMatchReleaseDate = null
          } else {
            _tmpMatchReleaseDate = _stmt.getText(39)
          }
          val _tmpMatchAirDate: String?
          if (_stmt.isNull(40)) {
            _tmpMatchAirDate = null
          } else {
            _tmpMatchAirDate = _stmt.getText(40)
          }
          // The vote average is the only REAL column in the row and is read with getDouble, so a
          // stored 7.4 comes back as 7.4.
          val _tmpMatchVoteAverage: Double?
          if (_stmt.isNull(41)) {
            _tmpMatchVoteAverage = null
          } else {
            _tmpMatchVoteAverage = _stmt.getDouble(41)
          }
          val _tmpMatchVoteCount: Int?
          if (_stmt.isNull(42)) {
            _tmpMatchVoteCount = null
          } else {
            _tmpMatchVoteCount = _stmt.getLong(42).toInt()
          }
          val _tmpMatchRuntimeMinutes: Int?
          if (_stmt.isNull(43)) {
            _tmpMatchRuntimeMinutes = null
          } else {
            _tmpMatchRuntimeMinutes = _stmt.getLong(43).toInt()
          }
          // The arguments are positional and must follow the VideoRow constructor's parameter
          // order, which here mirrors the SELECT order. Swapping two values of the same type, such
          // as seriesTitle and seriesKey, would still compile and would silently mix the fields.
          _item =
              VideoRow(_tmpId,_tmpKind,_tmpTitle,_tmpYear,_tmpSeriesTitle,_tmpSeriesKey,_tmpSeason,_tmpEpisode,_tmpEpisodeTitle,_tmpParseConfidence,_tmpDisplayName,_tmpUri,_tmpDurationMs,_tmpSizeBytes,_tmpMime,_tmpContainer,_tmpWidth,_tmpHeight,_tmpVideoMime,_tmpAudioMime,_tmpAudioChannels,_tmpHdrFormat,_tmpDateAddedMs,_tmpResumePositionMs,_tmpResumeDurationMs,_tmpWatched,_tmpWatchedAtMs,_tmpPlayCount,_tmpLastPlayedMs,_tmpFavorite,_tmpMatchStatus,_tmpMatchTitle,_tmpMatchOriginalTitle,_tmpMatchOverview,_tmpMatchYear,_tmpMatchGenres,_tmpMatchPosterLocalPath,_tmpMatchBackdropLocalPath,_tmpMatchStillLocalPath,_tmpMatchReleaseDate,_tmpMatchAirDate,_tmpMatchVoteAverage,_tmpMatchVoteCount,_tmpMatchRuntimeMinutes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping, ordering, LIMIT handling and observed tables as movies, but it selects present
   * rows whose kind is 2.
   */
  public override fun otherVideos(limit: Int): Flow<List<VideoRow>> {
    // The only textual difference from the movies query is v.kind = 2 in the WHERE clause. Both
    // methods read the same column indices, so a change to the shared column list has to be made
    // in both.
    val _sql: String =
        """
        |
        |    SELECT v.id AS id, v.kind AS kind, v.title AS title, v.year AS year, v.seriesTitle AS seriesTitle, v.seriesKey AS seriesKey,
        |           v.season AS season, v.episode AS episode, v.episodeTitle AS episodeTitle, v.parseConfidence AS parseConfidence,
        |           v.displayName AS displayName, v.uri AS uri, v.durationMs AS durationMs, v.sizeBytes AS sizeBytes, v.mime AS mime,
        |           v.container AS container, v.width AS width, v.height AS height, v.videoMime AS videoMime, v.audioMime AS audioMime,
        |           v.audioChannels AS audioChannels, v.hdrFormat AS hdrFormat, v.dateAddedMs AS dateAddedMs,
        |           COALESCE(u.resumePositionMs, 0) AS resumePositionMs, COALESCE(u.resumeDurationMs, 0) AS resumeDurationMs,
        |           COALESCE(u.watched, 0) AS watched, u.watchedAtMs AS watchedAtMs, COALESCE(u.playCount, 0) AS playCount,
        |           u.lastPlayedMs AS lastPlayedMs, COALESCE(u.favorite, 0) AS favorite,
        |           m.matchStatus AS matchStatus, m.title AS matchTitle, m.originalTitle AS matchOriginalTitle, m.overview AS matchOverview,
        |           m.year AS matchYear, m.genres AS matchGenres, m.posterLocalPath AS matchPosterLocalPath,
        |           m.backdropLocalPath AS matchBackdropLocalPath, m.stillLocalPath AS matchStillLocalPath,
        |           m.releaseDate AS matchReleaseDate, m.airDate AS matchAirDate, m.voteAverage AS matchVoteAverage,
        |           m.voteCount AS matchVoteCount, m.runtimeMinutes AS matchRuntimeMinutes
        | FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN video_match m ON m.videoId = v.id  WHERE v.kind = 2 AND v.missingSince IS NULL ORDER BY v.sortKey, v.id LIMIT ?
        """.trimMargin()
    return createFlow(__db, false, arrayOf("video", "video_user_data", "video_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A limit of 0 makes every emission an empty list, but the query still re-runs whenever
        // the observed tables change.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<VideoRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpKind: Int
          _tmpKind = _stmt.getLong(1).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(2)
          val _tmpYear: Int?
          if (_stmt.isNull(3)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(3).toInt()
          }
          val _tmpSeriesTitle: String?
          if (_stmt.isNull(4)) {
            _tmpSeriesTitle = null
          } else {
            _tmpSeriesTitle = _stmt.getText(4)
          }
          val _tmpSeriesKey: String?
          if (_stmt.isNull(5)) {
            _tmpSeriesKey = null
          } else {
            _tmpSeriesKey = _stmt.getText(5)
          }
          val _tmpSeason: Int?
          if (_stmt.isNull(6)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getLong(6).toInt()
          }
          val _tmpEpisode: Int?
          if (_stmt.isNull(7)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getLong(7).toInt()
          }
          val _tmpEpisodeTitle: String?
          if (_stmt.isNull(8)) {
            _tmpEpisodeTitle = null
          } else {
            _tmpEpisodeTitle = _stmt.getText(8)
          }
          val _tmpParseConfidence: Int
          _tmpParseConfidence = _stmt.getLong(9).toInt()
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(10)
          val _tmpUri: String
          _tmpUri = _stmt.getText(11)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(12)
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(13)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(13)
          }
          val _tmpMime: String?
          if (_stmt.isNull(14)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(14)
          }
          val _tmpContainer: String?
          if (_stmt.isNull(15)) {
            _tmpContainer = null
          } else {
            _tmpContainer = _stmt.getText(15)
          }
          val _tmpWidth: Int?
          if (_stmt.isNull(16)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(16).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(17)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(17).toInt()
          }
          val _tmpVideoMime: String?
          if (_stmt.isNull(18)) {
            _tmpVideoMime = null
          } else {
            _tmpVideoMime = _stmt.getText(18)
          }
          val _tmpAudioMime: String?
          if (_stmt.isNull(19)) {
            _tmpAudioMime = null
          } else {
            _tmpAudioMime = _stmt.getText(19)
          }
          val _tmpAudioChannels: Int?
          if (_stmt.isNull(20)) {
            _tmpAudioChannels = null
          } else {
            _tmpAudioChannels = _stmt.getLong(20).toInt()
          }
          val _tmpHdrFormat: String?
          if (_stmt.isNull(21)) {
            _tmpHdrFormat = null
          } else {
            _tmpHdrFormat = _stmt.getText(21)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(22)
          val _tmpResumePositionMs: Long
          _tmpResumePositionMs = _stmt.getLong(23)
          val _tmpResumeDurationMs: Long
          _tmpResumeDurationMs = _stmt.getLong(24)
          val _tmpWatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(25).toInt()
          _tmpWatched = _tmp != 0
          val _tmpWatchedAtMs: Long?
          if (_stmt.isNull(26)) {
            _tmpWatchedAtMs = null
          } else {
            _tmpWatchedAtMs = _stmt.getLong(26)
          }
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(27).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(28)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(28)
          }
          val _tmpFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(29).toInt()
          _tmpFavorite = _tmp_1 != 0
          val _tmpMatchStatus: Int?
          if (_stmt.isNull(30)) {
            _tmpMatchStatus = null
          } else {
            _tmpMatchStatus = _stmt.getLong(30).toInt()
          }
          val _tmpMatchTitle: String?
          if (_stmt.isNull(31)) {
            _tmpMatchTitle = null
          } else {
            _tmpMatchTitle = _stmt.getText(31)
          }
          val _tmpMatchOriginalTitle: String?
          if (_stmt.isNull(32)) {
            _tmpMatchOriginalTitle = null
          } else {
            _tmpMatchOriginalTitle = _stmt.getText(32)
          }
          val _tmpMatchOverview: String?
          if (_stmt.isNull(33)) {
            _tmpMatchOverview = null
          } else {
            _tmpMatchOverview = _stmt.getText(33)
          }
          val _tmpMatchYear: Int?
          if (_stmt.isNull(34)) {
            _tmpMatchYear = null
          } else {
            _tmpMatchYear = _stmt.getLong(34).toInt()
          }
          val _tmpMatchGenres: String?
          if (_stmt.isNull(35)) {
            _tmpMatchGenres = null
          } else {
            _tmpMatchGenres = _stmt.getText(35)
          }
          val _tmpMatchPosterLocalPath: String?
          if (_stmt.isNull(36)) {
            _tmpMatchPosterLocalPath = null
          } else {
            _tmpMatchPosterLocalPath = _stmt.getText(36)
          }
          val _tmpMatchBackdropLocalPath: String?
          if (_stmt.isNull(37)) {
            _tmpMatchBackdropLocalPath = null
          } else {
            _tmpMatchBackdropLocalPath = _stmt.getText(37)
          }
          val _tmpMatchStillLocalPath: String?
          if (_stmt.isNull(38)) {
            _tmpMatchStillLocalPath = null
          } else {
            _tmpMatchStillLocalPath = _stmt.getText(38)
          }
          val _tmpMatchReleaseDate: String?
          if (_stmt.isNull(39)) {
            _tmpMatchReleaseDate = null
          } else {
            _tmpMatchReleaseDate = _stmt.getText(39)
          }
          val _tmpMatchAirDate: String?
          if (_stmt.isNull(40)) {
            _tmpMatchAirDate = null
          } else {
            _tmpMatchAirDate = _stmt.getText(40)
          }
          val _tmpMatchVoteAverage: Double?
          if (_stmt.isNull(41)) {
            _tmpMatchVoteAverage = null
          } else {
            _tmpMatchVoteAverage = _stmt.getDouble(41)
          }
          val _tmpMatchVoteCount: Int?
          if (_stmt.isNull(42)) {
            _tmpMatchVoteCount = null
          } else {
            _tmpMatchVoteCount = _stmt.getLong(42).toInt()
          }
          val _tmpMatchRuntimeMinutes: Int?
          if (_stmt.isNull(43)) {
            _tmpMatchRuntimeMinutes = null
          } else {
            _tmpMatchRuntimeMinutes = _stmt.getLong(43).toInt()
          }
          _item =
              VideoRow(_tmpId,_tmpKind,_tmpTitle,_tmpYear,_tmpSeriesTitle,_tmpSeriesKey,_tmpSeason,_tmpEpisode,_tmpEpisodeTitle,_tmpParseConfidence,_tmpDisplayName,_tmpUri,_tmpDurationMs,_tmpSizeBytes,_tmpMime,_tmpContainer,_tmpWidth,_tmpHeight,_tmpVideoMime,_tmpAudioMime,_tmpAudioChannels,_tmpHdrFormat,_tmpDateAddedMs,_tmpResumePositionMs,_tmpResumeDurationMs,_tmpWatched,_tmpWatchedAtMs,_tmpPlayCount,_tmpLastPlayedMs,_tmpFavorite,_tmpMatchStatus,_tmpMatchTitle,_tmpMatchOriginalTitle,_tmpMatchOverview,_tmpMatchYear,_tmpMatchGenres,_tmpMatchPosterLocalPath,_tmpMatchBackdropLocalPath,_tmpMatchStillLocalPath,_tmpMatchReleaseDate,_tmpMatchAirDate,_tmpMatchVoteAverage,_tmpMatchVoteCount,_tmpMatchRuntimeMinutes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one SeriesRow per distinct seriesKey among present kind-1 rows, up to limit groups,
   * sorted by seriesKey. Counts, the title and the dates are aggregated over each group's videos,
   * and the match fields come from series_match joined on the same key. The list refreshes when
   * videos, user data or series matches change.
   */
  public override fun series(limit: Int): Flow<List<SeriesRow>> {
    // Worked example for one seriesKey with four present kind-1 rows, seasons 1, 1, 2 and NULL,
    // two of which have u.watched = 1. seasonCount is COUNT(DISTINCT {1, 1, 2, 0}) = 3, because a
    // NULL season counts as 0, and episodeCount is 4. watchedCount is 2, since rows without user
    // data have u.watched NULL and fall to ELSE 0. WHERE runs before GROUP BY, so rows that are
    // missing or have a NULL seriesKey never reach a group.
    val _sql: String =
        """
        |
        |    SELECT v.seriesKey AS seriesKey, MAX(v.seriesTitle) AS title, COUNT(DISTINCT COALESCE(v.season, 0)) AS seasonCount,
        |           COUNT(v.id) AS episodeCount, COALESCE(SUM(CASE WHEN u.watched = 1 THEN 1 ELSE 0 END), 0) AS watchedCount,
        |           MAX(v.dateAddedMs) AS lastAddedMs,
        |           (SELECT v2.uri FROM video v2 WHERE v2.seriesKey = v.seriesKey AND v2.kind = 1 AND v2.missingSince IS NULL
        |            ORDER BY COALESCE(v2.season, 0), COALESCE(v2.episode, 0), v2.id LIMIT 1) AS artUri,
        |           MAX(sm.matchStatus) AS matchStatus, MAX(sm.title) AS matchTitle, MAX(sm.originalTitle) AS matchOriginalTitle,
        |           MAX(sm.overview) AS matchOverview, MAX(sm.firstAirYear) AS matchYear, MAX(sm.genres) AS matchGenres,
        |           MAX(sm.posterLocalPath) AS matchPosterLocalPath, MAX(sm.backdropLocalPath) AS matchBackdropLocalPath,
        |           MAX(sm.firstAirDate) AS matchFirstAirDate, MAX(sm.voteAverage) AS matchVoteAverage, MAX(sm.voteCount) AS matchVoteCount,
        |           MAX(sm.seriesStatus) AS matchStatusText
        |    FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN series_match sm ON sm.seriesKey = v.seriesKey
        |    WHERE v.kind = 1 AND v.seriesKey IS NOT NULL AND v.missingSince IS NULL
        | GROUP BY v.seriesKey ORDER BY v.seriesKey LIMIT ?
        """.trimMargin()
    // video_match is not listed because the series queries never read it; series_match takes its
    // place.
    return createFlow(__db, false, arrayOf("video", "video_user_data", "series_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<SeriesRow> = mutableListOf()
        // Each step is one seriesKey group. A group exists only if at least one row passes the
        // WHERE clause, so a key whose rows are all marked missing disappears from the list.
        while (_stmt.step()) {
          val _item: SeriesRow
          val _tmpSeriesKey: String
          _tmpSeriesKey = _stmt.getText(0)
          val _tmpTitle: String
          // title is MAX(v.seriesTitle) over the group, which picks the greatest non-NULL title in
          // SQLite's binary text ordering when rows of one series disagree. For 'Show' and 'show'
          // it yields 'show', because lowercase letters sort after uppercase ones.
          _tmpTitle = _stmt.getText(1)
          val _tmpSeasonCount: Int
          _tmpSeasonCount = _stmt.getLong(2).toInt()
          val _tmpEpisodeCount: Int
          _tmpEpisodeCount = _stmt.getLong(3).toInt()
          val _tmpWatchedCount: Int
          // watchedCount never exceeds episodeCount, since each row adds at most 1. The COALESCE
          // only guards the SUM against returning NULL.
          _tmpWatchedCount = _stmt.getLong(4).toInt()
          val _tmpLastAddedMs: Long
          _tmpLastAddedMs = _stmt.getLong(5)
          // artUri is the uri of the first present kind-1 row with this key, ordered by season
          // (NULL as 0), then episode (NULL as 0), then id. For rows S1E2, S1E1 and one with no
          // season or episode, the last sorts as 0/0 and its uri is chosen. artUri is NULL only
          // when the subquery finds no row.
          val _tmpArtUri: String?
          if (_stmt.isNull(6)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(6)
          }
          // Every series_match column is aggregated with MAX, which lets it sit in a grouped
          // SELECT. When a series has no series_match row, each of these columns is NULL, so all
          // the match fields of an unmatched series are null.
          val _tmpMatchStatus: Int?
          if (_stmt.isNull(7)) {
            _tmpMatchStatus = null
          } else {
            _tmpMatchStatus = _stmt.getLong(7).toInt()
          }
          val _tmpMatchTitle: String?
          if (_stmt.isNull(8)) {
            _tmpMatchTitle = null
          } else {
            _tmpMatchTitle = _stmt.getText(8)
          }
          val _tmpMatchOriginalTitle: String?
          if (_stmt.isNull(9)) {
            _tmpMatchOriginalTitle = null
          } else {
            _tmpMatchOriginalTitle = _stmt.getText(9)
          }
          val _tmpMatchOverview: String?
          if (_stmt.isNull(10)) {
            _tmpMatchOverview = null
          } else {
            _tmpMatchOverview = _stmt.getText(10)
          }
          val _tmpMatchYear: Int?
          if (_stmt.isNull(11)) {
            _tmpMatchYear = null
          } else {
            _tmpMatchYear = _stmt.getLong(11).toInt()
          }
          val _tmpMatchGenres: String?
          if (_stmt.isNull(12)) {
            _tmpMatchGenres = null
          } else {
            _tmpMatchGenres = _stmt.getText(12)
          }
          val _tmpMatchPosterLocalPath: String?
          if (_stmt.isNull(13)) {
            _tmpMatchPosterLocalPath = null
          } else {
            _tmpMatchPosterLocalPath = _stmt.getText(13)
          }
          val _tmpMatchBackdropLocalPath: String?
          if (_stmt.isNull(14)) {
            _tmpMatchBackdropLocalPath = null
          } else {
            _tmpMatchBackdropLocalPath = _stmt.getText(14)
          }
          val _tmpMatchFirstAirDate: String?
          if (_stmt.isNull(15)) {
            _tmpMatchFirstAirDate = null
          } else {
            _tmpMatchFirstAirDate = _stmt.getText(15)
          }
          val _tmpMatchVoteAverage: Double?
          if (_stmt.isNull(16)) {
            _tmpMatchVoteAverage = null
          } else {
            _tmpMatchVoteAverage = _stmt.getDouble(16)
          }
          val _tmpMatchVoteCount: Int?
          if (_stmt.isNull(17)) {
            _tmpMatchVoteCount = null
          } else {
            _tmpMatchVoteCount = _stmt.getLong(17).toInt()
          }
          // Column 18 is the text seriesStatus, separate from the integer matchStatus at column 7;
          // both come from series_match.
          val _tmpMatchStatusText: String?
          if (_stmt.isNull(18)) {
            _tmpMatchStatusText = null
          } else {
            _tmpMatchStatusText = _stmt.getText(18)
          }
          _item =
              SeriesRow(_tmpSeriesKey,_tmpTitle,_tmpSeasonCount,_tmpEpisodeCount,_tmpWatchedCount,_tmpLastAddedMs,_tmpArtUri,_tmpMatchStatus,_tmpMatchTitle,_tmpMatchOriginalTitle,_tmpMatchOverview,_tmpMatchYear,_tmpMatchGenres,_tmpMatchPosterLocalPath,_tmpMatchBackdropLocalPath,_tmpMatchFirstAirDate,_tmpMatchVoteAverage,_tmpMatchVoteCount,_tmpMatchStatusText)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the SeriesRow for one seriesKey, using the same aggregation as series(limit), or null
   * when no present kind-1 row has that key. It emits again when video, video_user_data or
   * series_match changes, so the single row stays current.
   */
  public override fun series(key: String): Flow<SeriesRow?> {
    // The key is tested with = before grouping, so at most one group can form and no LIMIT is
    // needed.
    val _sql: String =
        """
        |
        |    SELECT v.seriesKey AS seriesKey, MAX(v.seriesTitle) AS title, COUNT(DISTINCT COALESCE(v.season, 0)) AS seasonCount,
        |           COUNT(v.id) AS episodeCount, COALESCE(SUM(CASE WHEN u.watched = 1 THEN 1 ELSE 0 END), 0) AS watchedCount,
        |           MAX(v.dateAddedMs) AS lastAddedMs,
        |           (SELECT v2.uri FROM video v2 WHERE v2.seriesKey = v.seriesKey AND v2.kind = 1 AND v2.missingSince IS NULL
        |            ORDER BY COALESCE(v2.season, 0), COALESCE(v2.episode, 0), v2.id LIMIT 1) AS artUri,
        |           MAX(sm.matchStatus) AS matchStatus, MAX(sm.title) AS matchTitle, MAX(sm.originalTitle) AS matchOriginalTitle,
        |           MAX(sm.overview) AS matchOverview, MAX(sm.firstAirYear) AS matchYear, MAX(sm.genres) AS matchGenres,
        |           MAX(sm.posterLocalPath) AS matchPosterLocalPath, MAX(sm.backdropLocalPath) AS matchBackdropLocalPath,
        |           MAX(sm.firstAirDate) AS matchFirstAirDate, MAX(sm.voteAverage) AS matchVoteAverage, MAX(sm.voteCount) AS matchVoteCount,
        |           MAX(sm.seriesStatus) AS matchStatusText
        |    FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN series_match sm ON sm.seriesKey = v.seriesKey
        |    WHERE v.kind = 1 AND v.seriesKey IS NOT NULL AND v.missingSince IS NULL
        | AND v.seriesKey = ? GROUP BY v.seriesKey
        """.trimMargin()
    return createFlow(__db, false, arrayOf("video", "video_user_data", "series_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The key is bound as text and compared with =, so LIKE wildcards in it have no special
        // meaning.
        _stmt.bindText(_argIndex, key)
        val _result: SeriesRow?
        if (_stmt.step()) {
          val _tmpSeriesKey: String
          _tmpSeriesKey = _stmt.getText(0)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(1)
          val _tmpSeasonCount: Int
          _tmpSeasonCount = _stmt.getLong(2).toInt()
          val _tmpEpisodeCount: Int
          _tmpEpisodeCount = _stmt.getLong(3).toInt()
          val _tmpWatchedCount: Int
          _tmpWatchedCount = _stmt.getLong(4).toInt()
          val _tmpLastAddedMs: Long
          _tmpLastAddedMs = _stmt.getLong(5)
          val _tmpArtUri: String?
          if (_stmt.isNull(6)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(6)
          }
          val _tmpMatchStatus: Int?
          if (_stmt.isNull(7)) {
            _tmpMatchStatus = null
          } else {
            _tmpMatchStatus = _stmt.getLong(7).toInt()
          }
          val _tmpMatchTitle: String?
          if (_stmt.isNull(8)) {
            _tmpMatchTitle = null
          } else {
            _tmpMatchTitle = _stmt.getText(8)
          }
          val _tmpMatchOriginalTitle: String?
          if (_stmt.isNull(9)) {
            _tmpMatchOriginalTitle = null
          } else {
            _tmpMatchOriginalTitle = _stmt.getText(9)
          }
          val _tmpMatchOverview: String?
          if (_stmt.isNull(10)) {
            _tmpMatchOverview = null
          } else {
            _tmpMatchOverview = _stmt.getText(10)
          }
          val _tmpMatchYear: Int?
          if (_stmt.isNull(11)) {
            _tmpMatchYear = null
          } else {
            _tmpMatchYear = _stmt.getLong(11).toInt()
          }
          val _tmpMatchGenres: String?
          if (_stmt.isNull(12)) {
            _tmpMatchGenres = null
          } else {
            _tmpMatchGenres = _stmt.getText(12)
          }
          val _tmpMatchPosterLocalPath: String?
          if (_stmt.isNull(13)) {
            _tmpMatchPosterLocalPath = null
          } else {
            _tmpMatchPosterLocalPath = _stmt.getText(13)
          }
          val _tmpMatchBackdropLocalPath: String?
          if (_stmt.isNull(14)) {
            _tmpMatchBackdropLocalPath = null
          } else {
            _tmpMatchBackdropLocalPath = _stmt.getText(14)
          }
          val _tmpMatchFirstAirDate: String?
          if (_stmt.isNull(15)) {
            _tmpMatchFirstAirDate = null
          } else {
            _tmpMatchFirstAirDate = _stmt.getText(15)
          }
          val _tmpMatchVoteAverage: Double?
          if (_stmt.isNull(16)) {
            _tmpMatchVoteAverage = null
          } else {
            _tmpMatchVoteAverage = _stmt.getDouble(16)
          }
          val _tmpMatchVoteCount: Int?
          if (_stmt.isNull(17)) {
            _tmpMatchVoteCount = null
          } else {
            _tmpMatchVoteCount = _stmt.getLong(17).toInt()
          }
          val _tmpMatchStatusText: String?
          if (_stmt.isNull(18)) {
            _tmpMatchStatusText = null
          } else {
            _tmpMatchStatusText = _stmt.getText(18)
          }
          _result =
              SeriesRow(_tmpSeriesKey,_tmpTitle,_tmpSeasonCount,_tmpEpisodeCount,_tmpWatchedCount,_tmpLastAddedMs,_tmpArtUri,_tmpMatchStatus,_tmpMatchTitle,_tmpMatchOriginalTitle,_tmpMatchOverview,_tmpMatchYear,_tmpMatchGenres,_tmpMatchPosterLocalPath,_tmpMatchBackdropLocalPath,_tmpMatchFirstAirDate,_tmpMatchVoteAverage,_tmpMatchVoteCount,_tmpMatchStatusText)
        } else {
          // Null means no row has this key, or every row with it is marked missing or has a kind
          // other than 1.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to limit present videos of any kind that have a saved resume position, most recently
   * played first. A row qualifies only if resumePositionMs is greater than 0 and the saved
   * duration still agrees with the video's duration, within a tolerance of 2000.
   */
  public override fun continueWatching(limit: Int): Flow<List<VideoRow>> {
    // Because u.resumePositionMs > 0 sits in WHERE, a video without a video_user_data row is
    // dropped (NULL > 0 is not true), so that join acts as an inner join here. The duration test
    // passes if either duration is 0 or they differ by at most 2000. With durationMs 3,600,000, a
    // resumeDurationMs of 3,601,500 differs by 1,500 and stays, while 3,605,000 differs by 5,000
    // and is left out. SQLite sorts NULL lowest, so under DESC a NULL lastPlayedMs comes last, and
    // equal values have no tie-breaker.
    val _sql: String =
        """
        |
        |    SELECT v.id AS id, v.kind AS kind, v.title AS title, v.year AS year, v.seriesTitle AS seriesTitle, v.seriesKey AS seriesKey,
        |           v.season AS season, v.episode AS episode, v.episodeTitle AS episodeTitle, v.parseConfidence AS parseConfidence,
        |           v.displayName AS displayName, v.uri AS uri, v.durationMs AS durationMs, v.sizeBytes AS sizeBytes, v.mime AS mime,
        |           v.container AS container, v.width AS width, v.height AS height, v.videoMime AS videoMime, v.audioMime AS audioMime,
        |           v.audioChannels AS audioChannels, v.hdrFormat AS hdrFormat, v.dateAddedMs AS dateAddedMs,
        |           COALESCE(u.resumePositionMs, 0) AS resumePositionMs, COALESCE(u.resumeDurationMs, 0) AS resumeDurationMs,
        |           COALESCE(u.watched, 0) AS watched, u.watchedAtMs AS watchedAtMs, COALESCE(u.playCount, 0) AS playCount,
        |           u.lastPlayedMs AS lastPlayedMs, COALESCE(u.favorite, 0) AS favorite,
        |           m.matchStatus AS matchStatus, m.title AS matchTitle, m.originalTitle AS matchOriginalTitle, m.overview AS matchOverview,
        |           m.year AS matchYear, m.genres AS matchGenres, m.posterLocalPath AS matchPosterLocalPath,
        |           m.backdropLocalPath AS matchBackdropLocalPath, m.stillLocalPath AS matchStillLocalPath,
        |           m.releaseDate AS matchReleaseDate, m.airDate AS matchAirDate, m.voteAverage AS matchVoteAverage,
        |           m.voteCount AS matchVoteCount, m.runtimeMinutes AS matchRuntimeMinutes
        | FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN video_match m ON m.videoId = v.id  WHERE v.missingSince IS NULL AND u.resumePositionMs > 0
        |           AND (u.resumeDurationMs = 0 OR v.durationMs = 0 OR ABS(v.durationMs - u.resumeDurationMs) <= 2000)
        |           ORDER BY u.lastPlayedMs DESC LIMIT ?
        """.trimMargin()
    // Because video_user_data is observed, each saved resume position re-runs this query and can
    // reorder the list.
    return createFlow(__db, false, arrayOf("video", "video_user_data", "video_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<VideoRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpKind: Int
          _tmpKind = _stmt.getLong(1).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(2)
          val _tmpYear: Int?
          if (_stmt.isNull(3)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(3).toInt()
          }
          val _tmpSeriesTitle: String?
          if (_stmt.isNull(4)) {
            _tmpSeriesTitle = null
          } else {
            _tmpSeriesTitle = _stmt.getText(4)
          }
          val _tmpSeriesKey: String?
          if (_stmt.isNull(5)) {
            _tmpSeriesKey = null
          } else {
            _tmpSeriesKey = _stmt.getText(5)
          }
          val _tmpSeason: Int?
          if (_stmt.isNull(6)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getLong(6).toInt()
          }
          val _tmpEpisode: Int?
          if (_stmt.isNull(7)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getLong(7).toInt()
          }
          val _tmpEpisodeTitle: String?
          if (_stmt.isNull(8)) {
            _tmpEpisodeTitle = null
          } else {
            _tmpEpisodeTitle = _stmt.getText(8)
          }
          val _tmpParseConfidence: Int
          _tmpParseConfidence = _stmt.getLong(9).toInt()
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(10)
          val _tmpUri: String
          _tmpUri = _stmt.getText(11)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(12)
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(13)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(13)
          }
          val _tmpMime: String?
          if (_stmt.isNull(14)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(14)
          }
          val _tmpContainer: String?
          if (_stmt.isNull(15)) {
            _tmpContainer = null
          } else {
            _tmpContainer = _stmt.getText(15)
          }
          val _tmpWidth: Int?
          if (_stmt.isNull(16)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(16).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(17)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(17).toInt()
          }
          val _tmpVideoMime: String?
          if (_stmt.isNull(18)) {
            _tmpVideoMime = null
          } else {
            _tmpVideoMime = _stmt.getText(18)
          }
          val _tmpAudioMime: String?
          if (_stmt.isNull(19)) {
            _tmpAudioMime = null
          } else {
            _tmpAudioMime = _stmt.getText(19)
          }
          val _tmpAudioChannels: Int?
          if (_stmt.isNull(20)) {
            _tmpAudioChannels = null
          } else {
            _tmpAudioChannels = _stmt.getLong(20).toInt()
          }
          val _tmpHdrFormat: String?
          if (_stmt.isNull(21)) {
            _tmpHdrFormat = null
          } else {
            _tmpHdrFormat = _stmt.getText(21)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(22)
          val _tmpResumePositionMs: Long
          // Always greater than 0 in this query: WHERE already required u.resumePositionMs > 0,
          // and the COALESCE only applies when it is NULL.
          _tmpResumePositionMs = _stmt.getLong(23)
          val _tmpResumeDurationMs: Long
          // May be 0 here, and the duration test accepts a 0 without comparing it to durationMs.
          _tmpResumeDurationMs = _stmt.getLong(24)
          val _tmpWatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(25).toInt()
          _tmpWatched = _tmp != 0
          val _tmpWatchedAtMs: Long?
          if (_stmt.isNull(26)) {
            _tmpWatchedAtMs = null
          } else {
            _tmpWatchedAtMs = _stmt.getLong(26)
          }
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(27).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(28)) {
            // Rows with a NULL lastPlayedMs can still appear when the limit leaves room, and they
            // come at the end of the list because of the DESC order.
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(28)
          }
          val _tmpFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(29).toInt()
          _tmpFavorite = _tmp_1 != 0
          val _tmpMatchStatus: Int?
          if (_stmt.isNull(30)) {
            _tmpMatchStatus = null
          } else {
            _tmpMatchStatus = _stmt.getLong(30).toInt()
          }
          val _tmpMatchTitle: String?
          if (_stmt.isNull(31)) {
            _tmpMatchTitle = null
          } else {
            _tmpMatchTitle = _stmt.getText(31)
          }
          val _tmpMatchOriginalTitle: String?
          if (_stmt.isNull(32)) {
            _tmpMatchOriginalTitle = null
          } else {
            _tmpMatchOriginalTitle = _stmt.getText(32)
          }
          val _tmpMatchOverview: String?
          if (_stmt.isNull(33)) {
            _tmpMatchOverview = null
          } else {
            _tmpMatchOverview = _stmt.getText(33)
          }
          val _tmpMatchYear: Int?
          if (_stmt.isNull(34)) {
            _tmpMatchYear = null
          } else {
            _tmpMatchYear = _stmt.getLong(34).toInt()
          }
          val _tmpMatchGenres: String?
          if (_stmt.isNull(35)) {
            _tmpMatchGenres = null
          } else {
            _tmpMatchGenres = _stmt.getText(35)
          }
          val _tmpMatchPosterLocalPath: String?
          if (_stmt.isNull(36)) {
            _tmpMatchPosterLocalPath = null
          } else {
            _tmpMatchPosterLocalPath = _stmt.getText(36)
          }
          val _tmpMatchBackdropLocalPath: String?
          if (_stmt.isNull(37)) {
            _tmpMatchBackdropLocalPath = null
          } else {
            _tmpMatchBackdropLocalPath = _stmt.getText(37)
          }
          val _tmpMatchStillLocalPath: String?
          if (_stmt.isNull(38)) {
            _tmpMatchStillLocalPath = null
          } else {
            _tmpMatchStillLocalPath = _stmt.getText(38)
          }
          val _tmpMatchReleaseDate: String?
          if (_stmt.isNull(39)) {
            _tmpMatchReleaseDate = null
          } else {
            _tmpMatchReleaseDate = _stmt.getText(39)
          }
          val _tmpMatchAirDate: String?
          if (_stmt.isNull(40)) {
            _tmpMatchAirDate = null
          } else {
            _tmpMatchAirDate = _stmt.getText(40)
          }
          val _tmpMatchVoteAverage: Double?
          if (_stmt.isNull(41)) {
            _tmpMatchVoteAverage = null
          } else {
            _tmpMatchVoteAverage = _stmt.getDouble(41)
          }
          val _tmpMatchVoteCount: Int?
          if (_stmt.isNull(42)) {
            _tmpMatchVoteCount = null
          } else {
            _tmpMatchVoteCount = _stmt.getLong(42).toInt()
          }
          val _tmpMatchRuntimeMinutes: Int?
          if (_stmt.isNull(43)) {
            _tmpMatchRuntimeMinutes = null
          } else {
            _tmpMatchRuntimeMinutes = _stmt.getLong(43).toInt()
          }
          _item =
              VideoRow(_tmpId,_tmpKind,_tmpTitle,_tmpYear,_tmpSeriesTitle,_tmpSeriesKey,_tmpSeason,_tmpEpisode,_tmpEpisodeTitle,_tmpParseConfidence,_tmpDisplayName,_tmpUri,_tmpDurationMs,_tmpSizeBytes,_tmpMime,_tmpContainer,_tmpWidth,_tmpHeight,_tmpVideoMime,_tmpAudioMime,_tmpAudioChannels,_tmpHdrFormat,_tmpDateAddedMs,_tmpResumePositionMs,_tmpResumeDurationMs,_tmpWatched,_tmpWatchedAtMs,_tmpPlayCount,_tmpLastPlayedMs,_tmpFavorite,_tmpMatchStatus,_tmpMatchTitle,_tmpMatchOriginalTitle,_tmpMatchOverview,_tmpMatchYear,_tmpMatchGenres,_tmpMatchPosterLocalPath,_tmpMatchBackdropLocalPath,_tmpMatchStillLocalPath,_tmpMatchReleaseDate,_tmpMatchAirDate,_tmpMatchVoteAverage,_tmpMatchVoteCount,_tmpMatchRuntimeMinutes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to limit present videos of every kind, newest dateAddedMs first. Ties are broken by
   * the larger id first, so two videos with the same dateAddedMs come out in falling id order.
   */
  public override fun recentlyAdded(limit: Int): Flow<List<VideoRow>> {
    // There is no kind filter, unlike in movies and otherVideos, so kind-1 rows appear one by one
    // here instead of grouped by series.
    val _sql: String =
        """
        |
        |    SELECT v.id AS id, v.kind AS kind, v.title AS title, v.year AS year, v.seriesTitle AS seriesTitle, v.seriesKey AS seriesKey,
        |           v.season AS season, v.episode AS episode, v.episodeTitle AS episodeTitle, v.parseConfidence AS parseConfidence,
        |           v.displayName AS displayName, v.uri AS uri, v.durationMs AS durationMs, v.sizeBytes AS sizeBytes, v.mime AS mime,
        |           v.container AS container, v.width AS width, v.height AS height, v.videoMime AS videoMime, v.audioMime AS audioMime,
        |           v.audioChannels AS audioChannels, v.hdrFormat AS hdrFormat, v.dateAddedMs AS dateAddedMs,
        |           COALESCE(u.resumePositionMs, 0) AS resumePositionMs, COALESCE(u.resumeDurationMs, 0) AS resumeDurationMs,
        |           COALESCE(u.watched, 0) AS watched, u.watchedAtMs AS watchedAtMs, COALESCE(u.playCount, 0) AS playCount,
        |           u.lastPlayedMs AS lastPlayedMs, COALESCE(u.favorite, 0) AS favorite,
        |           m.matchStatus AS matchStatus, m.title AS matchTitle, m.originalTitle AS matchOriginalTitle, m.overview AS matchOverview,
        |           m.year AS matchYear, m.genres AS matchGenres, m.posterLocalPath AS matchPosterLocalPath,
        |           m.backdropLocalPath AS matchBackdropLocalPath, m.stillLocalPath AS matchStillLocalPath,
        |           m.releaseDate AS matchReleaseDate, m.airDate AS matchAirDate, m.voteAverage AS matchVoteAverage,
        |           m.voteCount AS matchVoteCount, m.runtimeMinutes AS matchRuntimeMinutes
        | FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN video_match m ON m.videoId = v.id  WHERE v.missingSince IS NULL ORDER BY v.dateAddedMs DESC, v.id DESC LIMIT ?
        """.trimMargin()
    // Adding a video writes to the video table, which re-runs the query and re-sorts the list by
    // dateAddedMs.
    return createFlow(__db, false, arrayOf("video", "video_user_data", "video_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<VideoRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpKind: Int
          _tmpKind = _stmt.getLong(1).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(2)
          val _tmpYear: Int?
          if (_stmt.isNull(3)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(3).toInt()
          }
          val _tmpSeriesTitle: String?
          if (_stmt.isNull(4)) {
            _tmpSeriesTitle = null
          } else {
            _tmpSeriesTitle = _stmt.getText(4)
          }
          val _tmpSeriesKey: String?
          if (_stmt.isNull(5)) {
            _tmpSeriesKey = null
          } else {
            _tmpSeriesKey = _stmt.getText(5)
          }
          val _tmpSeason: Int?
          if (_stmt.isNull(6)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getLong(6).toInt()
          }
          val _tmpEpisode: Int?
          if (_stmt.isNull(7)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getLong(7).toInt()
          }
          val _tmpEpisodeTitle: String?
          if (_stmt.isNull(8)) {
            _tmpEpisodeTitle = null
          } else {
            _tmpEpisodeTitle = _stmt.getText(8)
          }
          val _tmpParseConfidence: Int
          _tmpParseConfidence = _stmt.getLong(9).toInt()
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(10)
          val _tmpUri: String
          _tmpUri = _stmt.getText(11)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(12)
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(13)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(13)
          }
          val _tmpMime: String?
          if (_stmt.isNull(14)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(14)
          }
          val _tmpContainer: String?
          if (_stmt.isNull(15)) {
            _tmpContainer = null
          } else {
            _tmpContainer = _stmt.getText(15)
          }
          val _tmpWidth: Int?
          if (_stmt.isNull(16)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(16).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(17)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(17).toInt()
          }
          val _tmpVideoMime: String?
          if (_stmt.isNull(18)) {
            _tmpVideoMime = null
          } else {
            _tmpVideoMime = _stmt.getText(18)
          }
          val _tmpAudioMime: String?
          if (_stmt.isNull(19)) {
            _tmpAudioMime = null
          } else {
            _tmpAudioMime = _stmt.getText(19)
          }
          val _tmpAudioChannels: Int?
          if (_stmt.isNull(20)) {
            _tmpAudioChannels = null
          } else {
            _tmpAudioChannels = _stmt.getLong(20).toInt()
          }
          val _tmpHdrFormat: String?
          if (_stmt.isNull(21)) {
            _tmpHdrFormat = null
          } else {
            _tmpHdrFormat = _stmt.getText(21)
          }
          val _tmpDateAddedMs: Long
          // This is the query's first sort key, so successive rows in the emitted list have
          // non-increasing dateAddedMs.
          _tmpDateAddedMs = _stmt.getLong(22)
          val _tmpResumePositionMs: Long
          _tmpResumePositionMs = _stmt.getLong(23)
          val _tmpResumeDurationMs: Long
          _tmpResumeDurationMs = _stmt.getLong(24)
          val _tmpWatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(25).toInt()
          _tmpWatched = _tmp != 0
          val _tmpWatchedAtMs: Long?
          if (_stmt.isNull(26)) {
            _tmpWatchedAtMs = null
          } else {
            _tmpWatchedAtMs = _stmt.getLong(26)
          }
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(27).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(28)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(28)
          }
          val _tmpFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(29).toInt()
          _tmpFavorite = _tmp_1 != 0
          val _tmpMatchStatus: Int?
          if (_stmt.isNull(30)) {
            _tmpMatchStatus = null
          } else {
            _tmpMatchStatus = _stmt.getLong(30).toInt()
          }
          val _tmpMatchTitle: String?
          if (_stmt.isNull(31)) {
            _tmpMatchTitle = null
          } else {
            _tmpMatchTitle = _stmt.getText(31)
          }
          val _tmpMatchOriginalTitle: String?
          if (_stmt.isNull(32)) {
            _tmpMatchOriginalTitle = null
          } else {
            _tmpMatchOriginalTitle = _stmt.getText(32)
          }
          val _tmpMatchOverview: String?
          if (_stmt.isNull(33)) {
            _tmpMatchOverview = null
          } else {
            _tmpMatchOverview = _stmt.getText(33)
          }
          val _tmpMatchYear: Int?
          if (_stmt.isNull(34)) {
            _tmpMatchYear = null
          } else {
            _tmpMatchYear = _stmt.getLong(34).toInt()
          }
          val _tmpMatchGenres: String?
          if (_stmt.isNull(35)) {
            _tmpMatchGenres = null
          } else {
            _tmpMatchGenres = _stmt.getText(35)
          }
          val _tmpMatchPosterLocalPath: String?
          if (_stmt.isNull(36)) {
            _tmpMatchPosterLocalPath = null
          } else {
            _tmpMatchPosterLocalPath = _stmt.getText(36)
          }
          val _tmpMatchBackdropLocalPath: String?
          if (_stmt.isNull(37)) {
            _tmpMatchBackdropLocalPath = null
          } else {
            _tmpMatchBackdropLocalPath = _stmt.getText(37)
          }
          val _tmpMatchStillLocalPath: String?
          if (_stmt.isNull(38)) {
            _tmpMatchStillLocalPath = null
          } else {
            _tmpMatchStillLocalPath = _stmt.getText(38)
          }
          val _tmpMatchReleaseDate: String?
          if (_stmt.isNull(39)) {
            _tmpMatchReleaseDate = null
          } else {
            _tmpMatchReleaseDate = _stmt.getText(39)
          }
          val _tmpMatchAirDate: String?
          if (_stmt.isNull(40)) {
            _tmpMatchAirDate = null
          } else {
            _tmpMatchAirDate = _stmt.getText(40)
          }
          val _tmpMatchVoteAverage: Double?
          if (_stmt.isNull(41)) {
            _tmpMatchVoteAverage = null
          } else {
            _tmpMatchVoteAverage = _stmt.getDouble(41)
          }
          val _tmpMatchVoteCount: Int?
          if (_stmt.isNull(42)) {
            _tmpMatchVoteCount = null
          } else {
            _tmpMatchVoteCount = _stmt.getLong(42).toInt()
          }
          val _tmpMatchRuntimeMinutes: Int?
          if (_stmt.isNull(43)) {
            _tmpMatchRuntimeMinutes = null
          } else {
            _tmpMatchRuntimeMinutes = _stmt.getLong(43).toInt()
          }
          _item =
              VideoRow(_tmpId,_tmpKind,_tmpTitle,_tmpYear,_tmpSeriesTitle,_tmpSeriesKey,_tmpSeason,_tmpEpisode,_tmpEpisodeTitle,_tmpParseConfidence,_tmpDisplayName,_tmpUri,_tmpDurationMs,_tmpSizeBytes,_tmpMime,_tmpContainer,_tmpWidth,_tmpHeight,_tmpVideoMime,_tmpAudioMime,_tmpAudioChannels,_tmpHdrFormat,_tmpDateAddedMs,_tmpResumePositionMs,_tmpResumeDurationMs,_tmpWatched,_tmpWatchedAtMs,_tmpPlayCount,_tmpLastPlayedMs,_tmpFavorite,_tmpMatchStatus,_tmpMatchTitle,_tmpMatchOriginalTitle,_tmpMatchOverview,_tmpMatchYear,_tmpMatchGenres,_tmpMatchPosterLocalPath,_tmpMatchBackdropLocalPath,_tmpMatchStillLocalPath,_tmpMatchReleaseDate,_tmpMatchAirDate,_tmpMatchVoteAverage,_tmpMatchVoteCount,_tmpMatchRuntimeMinutes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the joined row for one video id, or null when no row has that id or the row has
   * missingSince set. A later markMissing on that id therefore turns the next emission into null.
   */
  public override fun video(id: Long): Flow<VideoRow?> {
    val _sql: String =
        """
        |
        |    SELECT v.id AS id, v.kind AS kind, v.title AS title, v.year AS year, v.seriesTitle AS seriesTitle, v.seriesKey AS seriesKey,
        |           v.season AS season, v.episode AS episode, v.episodeTitle AS episodeTitle, v.parseConfidence AS parseConfidence,
        |           v.displayName AS displayName, v.uri AS uri, v.durationMs AS durationMs, v.sizeBytes AS sizeBytes, v.mime AS mime,
        |           v.container AS container, v.width AS width, v.height AS height, v.videoMime AS videoMime, v.audioMime AS audioMime,
        |           v.audioChannels AS audioChannels, v.hdrFormat AS hdrFormat, v.dateAddedMs AS dateAddedMs,
        |           COALESCE(u.resumePositionMs, 0) AS resumePositionMs, COALESCE(u.resumeDurationMs, 0) AS resumeDurationMs,
        |           COALESCE(u.watched, 0) AS watched, u.watchedAtMs AS watchedAtMs, COALESCE(u.playCount, 0) AS playCount,
        |           u.lastPlayedMs AS lastPlayedMs, COALESCE(u.favorite, 0) AS favorite,
        |           m.matchStatus AS matchStatus, m.title AS matchTitle, m.originalTitle AS matchOriginalTitle, m.overview AS matchOverview,
        |           m.year AS matchYear, m.genres AS matchGenres, m.posterLocalPath AS matchPosterLocalPath,
        |           m.backdropLocalPath AS matchBackdropLocalPath, m.stillLocalPath AS matchStillLocalPath,
        |           m.releaseDate AS matchReleaseDate, m.airDate AS matchAirDate, m.voteAverage AS matchVoteAverage,
        |           m.voteCount AS matchVoteCount, m.runtimeMinutes AS matchRuntimeMinutes
        | FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN video_match m ON m.videoId = v.id  WHERE v.id = ? AND v.missingSince IS NULL
        """.trimMargin()
    // Although it returns at most one row, the Flow re-runs after any write to the three tables,
    // including writes to other videos, because invalidation is tracked per table, not per row.
    return createFlow(__db, false, arrayOf("video", "video_user_data", "video_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound directly as a Long, with no conversion.
        _stmt.bindLong(_argIndex, id)
        val _result: VideoRow?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpKind: Int
          _tmpKind = _stmt.getLong(1).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(2)
          val _tmpYear: Int?
          if (_stmt.isNull(3)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(3).toInt()
          }
          val _tmpSeriesTitle: String?
          if (_stmt.isNull(4)) {
            _tmpSeriesTitle = null
          } else {
            _tmpSeriesTitle = _stmt.getText(4)
          }
          val _tmpSeriesKey: String?
          if (_stmt.isNull(5)) {
            _tmpSeriesKey = null
          } else {
            _tmpSeriesKey = _stmt.getText(5)
          }
          val _tmpSeason: Int?
          if (_stmt.isNull(6)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getLong(6).toInt()
          }
          val _tmpEpisode: Int?
          if (_stmt.isNull(7)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getLong(7).toInt()
          }
          val _tmpEpisodeTitle: String?
          if (_stmt.isNull(8)) {
            _tmpEpisodeTitle = null
          } else {
            _tmpEpisodeTitle = _stmt.getText(8)
          }
          val _tmpParseConfidence: Int
          _tmpParseConfidence = _stmt.getLong(9).toInt()
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(10)
          val _tmpUri: String
          _tmpUri = _stmt.getText(11)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(12)
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(13)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(13)
          }
          val _tmpMime: String?
          if (_stmt.isNull(14)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(14)
          }
          val _tmpContainer: String?
          if (_stmt.isNull(15)) {
            _tmpContainer = null
          } else {
            _tmpContainer = _stmt.getText(15)
          }
          val _tmpWidth: Int?
          if (_stmt.isNull(16)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(16).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(17)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(17).toInt()
          }
          val _tmpVideoMime: String?
          if (_stmt.isNull(18)) {
            _tmpVideoMime = null
          } else {
            _tmpVideoMime = _stmt.getText(18)
          }
          val _tmpAudioMime: String?
          if (_stmt.isNull(19)) {
            _tmpAudioMime = null
          } else {
            _tmpAudioMime = _stmt.getText(19)
          }
          val _tmpAudioChannels: Int?
          if (_stmt.isNull(20)) {
            _tmpAudioChannels = null
          } else {
            _tmpAudioChannels = _stmt.getLong(20).toInt()
          }
          val _tmpHdrFormat: String?
          if (_stmt.isNull(21)) {
            _tmpHdrFormat = null
          } else {
            _tmpHdrFormat = _stmt.getText(21)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(22)
          val _tmpResumePositionMs: Long
          _tmpResumePositionMs = _stmt.getLong(23)
          val _tmpResumeDurationMs: Long
          _tmpResumeDurationMs = _stmt.getLong(24)
          val _tmpWatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(25).toInt()
          _tmpWatched = _tmp != 0
          val _tmpWatchedAtMs: Long?
          if (_stmt.isNull(26)) {
            _tmpWatchedAtMs = null
          } else {
            _tmpWatchedAtMs = _stmt.getLong(26)
          }
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(27).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(28)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(28)
          }
          val _tmpFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(29).toInt()
          _tmpFavorite = _tmp_1 != 0
          val _tmpMatchStatus: Int?
          if (_stmt.isNull(30)) {
            _tmpMatchStatus = null
          } else {
            _tmpMatchStatus = _stmt.getLong(30).toInt()
          }
          val _tmpMatchTitle: String?
          if (_stmt.isNull(31)) {
            _tmpMatchTitle = null
          } else {
            _tmpMatchTitle = _stmt.getText(31)
          }
          val _tmpMatchOriginalTitle: String?
          if (_stmt.isNull(32)) {
            _tmpMatchOriginalTitle = null
          } else {
            _tmpMatchOriginalTitle = _stmt.getText(32)
          }
          val _tmpMatchOverview: String?
          if (_stmt.isNull(33)) {
            _tmpMatchOverview = null
          } else {
            _tmpMatchOverview = _stmt.getText(33)
          }
          val _tmpMatchYear: Int?
          if (_stmt.isNull(34)) {
            _tmpMatchYear = null
          } else {
            _tmpMatchYear = _stmt.getLong(34).toInt()
          }
          val _tmpMatchGenres: String?
          if (_stmt.isNull(35)) {
            _tmpMatchGenres = null
          } else {
            _tmpMatchGenres = _stmt.getText(35)
          }
          val _tmpMatchPosterLocalPath: String?
          if (_stmt.isNull(36)) {
            _tmpMatchPosterLocalPath = null
          } else {
            _tmpMatchPosterLocalPath = _stmt.getText(36)
          }
          val _tmpMatchBackdropLocalPath: String?
          if (_stmt.isNull(37)) {
            _tmpMatchBackdropLocalPath = null
          } else {
            _tmpMatchBackdropLocalPath = _stmt.getText(37)
          }
          val _tmpMatchStillLocalPath: String?
          if (_stmt.isNull(38)) {
            _tmpMatchStillLocalPath = null
          } else {
            _tmpMatchStillLocalPath = _stmt.getText(38)
          }
          val _tmpMatchReleaseDate: String?
          if (_stmt.isNull(39)) {
            _tmpMatchReleaseDate = null
          } else {
            _tmpMatchReleaseDate = _stmt.getText(39)
          }
          val _tmpMatchAirDate: String?
          if (_stmt.isNull(40)) {
            _tmpMatchAirDate = null
          } else {
            _tmpMatchAirDate = _stmt.getText(40)
          }
          val _tmpMatchVoteAverage: Double?
          if (_stmt.isNull(41)) {
            _tmpMatchVoteAverage = null
          } else {
            _tmpMatchVoteAverage = _stmt.getDouble(41)
          }
          val _tmpMatchVoteCount: Int?
          if (_stmt.isNull(42)) {
            _tmpMatchVoteCount = null
          } else {
            _tmpMatchVoteCount = _stmt.getLong(42).toInt()
          }
          val _tmpMatchRuntimeMinutes: Int?
          if (_stmt.isNull(43)) {
            _tmpMatchRuntimeMinutes = null
          } else {
            _tmpMatchRuntimeMinutes = _stmt.getLong(43).toInt()
          }
          _result =
              VideoRow(_tmpId,_tmpKind,_tmpTitle,_tmpYear,_tmpSeriesTitle,_tmpSeriesKey,_tmpSeason,_tmpEpisode,_tmpEpisodeTitle,_tmpParseConfidence,_tmpDisplayName,_tmpUri,_tmpDurationMs,_tmpSizeBytes,_tmpMime,_tmpContainer,_tmpWidth,_tmpHeight,_tmpVideoMime,_tmpAudioMime,_tmpAudioChannels,_tmpHdrFormat,_tmpDateAddedMs,_tmpResumePositionMs,_tmpResumeDurationMs,_tmpWatched,_tmpWatchedAtMs,_tmpPlayCount,_tmpLastPlayedMs,_tmpFavorite,_tmpMatchStatus,_tmpMatchTitle,_tmpMatchOriginalTitle,_tmpMatchOverview,_tmpMatchYear,_tmpMatchGenres,_tmpMatchPosterLocalPath,_tmpMatchBackdropLocalPath,_tmpMatchStillLocalPath,_tmpMatchReleaseDate,_tmpMatchAirDate,_tmpMatchVoteAverage,_tmpMatchVoteCount,_tmpMatchRuntimeMinutes)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the joined rows for a list of ids once, on a read-only connection, without observing
   * later changes. It does not filter on missingSince, so, unlike video(id), it also returns rows
   * marked missing. An id with no row is simply absent from the result.
   */
  public override suspend fun videosByIds(ids: List<Long>): List<VideoRow> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The SQL is assembled at call time because the number of placeholders in IN (...) depends on
    // ids.size. The fixed prefix ends right after the opening parenthesis, and the closing one is
    // appended below.
    _stringBuilder.append("""
        |
        |    SELECT v.id AS id, v.kind AS kind, v.title AS title, v.year AS year, v.seriesTitle AS seriesTitle, v.seriesKey AS seriesKey,
        |           v.season AS season, v.episode AS episode, v.episodeTitle AS episodeTitle, v.parseConfidence AS parseConfidence,
        |           v.displayName AS displayName, v.uri AS uri, v.durationMs AS durationMs, v.sizeBytes AS sizeBytes, v.mime AS mime,
        |           v.container AS container, v.width AS width, v.height AS height, v.videoMime AS videoMime, v.audioMime AS audioMime,
        |           v.audioChannels AS audioChannels, v.hdrFormat AS hdrFormat, v.dateAddedMs AS dateAddedMs,
        |           COALESCE(u.resumePositionMs, 0) AS resumePositionMs, COALESCE(u.resumeDurationMs, 0) AS resumeDurationMs,
        |           COALESCE(u.watched, 0) AS watched, u.watchedAtMs AS watchedAtMs, COALESCE(u.playCount, 0) AS playCount,
        |           u.lastPlayedMs AS lastPlayedMs, COALESCE(u.favorite, 0) AS favorite,
        |           m.matchStatus AS matchStatus, m.title AS matchTitle, m.originalTitle AS matchOriginalTitle, m.overview AS matchOverview,
        |           m.year AS matchYear, m.genres AS matchGenres, m.posterLocalPath AS matchPosterLocalPath,
        |           m.backdropLocalPath AS matchBackdropLocalPath, m.stillLocalPath AS matchStillLocalPath,
        |           m.releaseDate AS matchReleaseDate, m.airDate AS matchAirDate, m.voteAverage AS matchVoteAverage,
        |           m.voteCount AS matchVoteCount, m.runtimeMinutes AS matchRuntimeMinutes
        | FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN video_match m ON m.videoId = v.id  WHERE v.id IN (""".trimMargin())
    // This one size sets both the number of placeholders appended here and the number of values
    // bound in the loop below, so the two always agree.
    val _inputSize: Int = ids.size
    // appendPlaceholders writes one ? per id, separated by commas, so three ids give IN (?,?,?).
    // An empty list gives IN (), which SQLite accepts and which matches no row, so the method
    // returns an empty list.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // isReadOnly is true and inTransaction false: one SELECT needs no transaction, and a read
    // connection is enough.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are numbered from 1 in list order, so ids[0] goes to ?1 and ids[k] to
        // ?(k+1). Duplicate ids are bound separately, but IN treats them as one value, so [5, 5,
        // 9] yields at most two rows.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<VideoRow> = mutableListOf()
        // The query has no ORDER BY, so rows come back in SQLite's scan order, not in the order of
        // ids. A caller that needs input order has to reorder the result by id.
        while (_stmt.step()) {
          val _item_1: VideoRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpKind: Int
          _tmpKind = _stmt.getLong(1).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(2)
          val _tmpYear: Int?
          if (_stmt.isNull(3)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(3).toInt()
          }
          val _tmpSeriesTitle: String?
          if (_stmt.isNull(4)) {
            _tmpSeriesTitle = null
          } else {
            _tmpSeriesTitle = _stmt.getText(4)
          }
          val _tmpSeriesKey: String?
          if (_stmt.isNull(5)) {
            _tmpSeriesKey = null
          } else {
            _tmpSeriesKey = _stmt.getText(5)
          }
          val _tmpSeason: Int?
          if (_stmt.isNull(6)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getLong(6).toInt()
          }
          val _tmpEpisode: Int?
          if (_stmt.isNull(7)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getLong(7).toInt()
          }
          val _tmpEpisodeTitle: String?
          if (_stmt.isNull(8)) {
            _tmpEpisodeTitle = null
          } else {
            _tmpEpisodeTitle = _stmt.getText(8)
          }
          val _tmpParseConfidence: Int
          _tmpParseConfidence = _stmt.getLong(9).toInt()
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(10)
          val _tmpUri: String
          _tmpUri = _stmt.getText(11)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(12)
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(13)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(13)
          }
          val _tmpMime: String?
          if (_stmt.isNull(14)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(14)
          }
          val _tmpContainer: String?
          if (_stmt.isNull(15)) {
            _tmpContainer = null
          } else {
            _tmpContainer = _stmt.getText(15)
          }
          val _tmpWidth: Int?
          if (_stmt.isNull(16)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(16).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(17)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(17).toInt()
          }
          val _tmpVideoMime: String?
          if (_stmt.isNull(18)) {
            _tmpVideoMime = null
          } else {
            _tmpVideoMime = _stmt.getText(18)
          }
          val _tmpAudioMime: String?
          if (_stmt.isNull(19)) {
            _tmpAudioMime = null
          } else {
            _tmpAudioMime = _stmt.getText(19)
          }
          val _tmpAudioChannels: Int?
          if (_stmt.isNull(20)) {
            _tmpAudioChannels = null
          } else {
            _tmpAudioChannels = _stmt.getLong(20).toInt()
          }
          val _tmpHdrFormat: String?
          if (_stmt.isNull(21)) {
            _tmpHdrFormat = null
          } else {
            _tmpHdrFormat = _stmt.getText(21)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(22)
          val _tmpResumePositionMs: Long
          _tmpResumePositionMs = _stmt.getLong(23)
          val _tmpResumeDurationMs: Long
          _tmpResumeDurationMs = _stmt.getLong(24)
          val _tmpWatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(25).toInt()
          _tmpWatched = _tmp != 0
          val _tmpWatchedAtMs: Long?
          if (_stmt.isNull(26)) {
            _tmpWatchedAtMs = null
          } else {
            _tmpWatchedAtMs = _stmt.getLong(26)
          }
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(27).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(28)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(28)
          }
          val _tmpFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(29).toInt()
          _tmpFavorite = _tmp_1 != 0
          val _tmpMatchStatus: Int?
          if (_stmt.isNull(30)) {
            _tmpMatchStatus = null
          } else {
            _tmpMatchStatus = _stmt.getLong(30).toInt()
          }
          val _tmpMatchTitle: String?
          if (_stmt.isNull(31)) {
            _tmpMatchTitle = null
          } else {
            _tmpMatchTitle = _stmt.getText(31)
          }
          val _tmpMatchOriginalTitle: String?
          if (_stmt.isNull(32)) {
            _tmpMatchOriginalTitle = null
          } else {
            _tmpMatchOriginalTitle = _stmt.getText(32)
          }
          val _tmpMatchOverview: String?
          if (_stmt.isNull(33)) {
            _tmpMatchOverview = null
          } else {
            _tmpMatchOverview = _stmt.getText(33)
          }
          val _tmpMatchYear: Int?
          if (_stmt.isNull(34)) {
            _tmpMatchYear = null
          } else {
            _tmpMatchYear = _stmt.getLong(34).toInt()
          }
          val _tmpMatchGenres: String?
          if (_stmt.isNull(35)) {
            _tmpMatchGenres = null
          } else {
            _tmpMatchGenres = _stmt.getText(35)
          }
          val _tmpMatchPosterLocalPath: String?
          if (_stmt.isNull(36)) {
            _tmpMatchPosterLocalPath = null
          } else {
            _tmpMatchPosterLocalPath = _stmt.getText(36)
          }
          val _tmpMatchBackdropLocalPath: String?
          if (_stmt.isNull(37)) {
            _tmpMatchBackdropLocalPath = null
          } else {
            _tmpMatchBackdropLocalPath = _stmt.getText(37)
          }
          val _tmpMatchStillLocalPath: String?
          if (_stmt.isNull(38)) {
            _tmpMatchStillLocalPath = null
          } else {
            _tmpMatchStillLocalPath = _stmt.getText(38)
          }
          val _tmpMatchReleaseDate: String?
          if (_stmt.isNull(39)) {
            _tmpMatchReleaseDate = null
          } else {
            _tmpMatchReleaseDate = _stmt.getText(39)
          }
          val _tmpMatchAirDate: String?
          if (_stmt.isNull(40)) {
            _tmpMatchAirDate = null
          } else {
            _tmpMatchAirDate = _stmt.getText(40)
          }
          val _tmpMatchVoteAverage: Double?
          if (_stmt.isNull(41)) {
            _tmpMatchVoteAverage = null
          } else {
            _tmpMatchVoteAverage = _stmt.getDouble(41)
          }
          val _tmpMatchVoteCount: Int?
          if (_stmt.isNull(42)) {
            _tmpMatchVoteCount = null
          } else {
            _tmpMatchVoteCount = _stmt.getLong(42).toInt()
          }
          val _tmpMatchRuntimeMinutes: Int?
          if (_stmt.isNull(43)) {
            _tmpMatchRuntimeMinutes = null
          } else {
            _tmpMatchRuntimeMinutes = _stmt.getLong(43).toInt()
          }
          _item_1 =
              VideoRow(_tmpId,_tmpKind,_tmpTitle,_tmpYear,_tmpSeriesTitle,_tmpSeriesKey,_tmpSeason,_tmpEpisode,_tmpEpisodeTitle,_tmpParseConfidence,_tmpDisplayName,_tmpUri,_tmpDurationMs,_tmpSizeBytes,_tmpMime,_tmpContainer,_tmpWidth,_tmpHeight,_tmpVideoMime,_tmpAudioMime,_tmpAudioChannels,_tmpHdrFormat,_tmpDateAddedMs,_tmpResumePositionMs,_tmpResumeDurationMs,_tmpWatched,_tmpWatchedAtMs,_tmpPlayCount,_tmpLastPlayedMs,_tmpFavorite,_tmpMatchStatus,_tmpMatchTitle,_tmpMatchOriginalTitle,_tmpMatchOverview,_tmpMatchYear,_tmpMatchGenres,_tmpMatchPosterLocalPath,_tmpMatchBackdropLocalPath,_tmpMatchStillLocalPath,_tmpMatchReleaseDate,_tmpMatchAirDate,_tmpMatchVoteAverage,_tmpMatchVoteCount,_tmpMatchRuntimeMinutes)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every present kind-1 row with the given seriesKey, in season and then episode order,
   * with no LIMIT. It emits again on changes to video, video_user_data or video_match.
   */
  public override fun seriesEpisodes(key: String): Flow<List<VideoRow>> {
    // Season and episode are coalesced to 0 for sorting only, so a NULL season sorts with season
    // 0. For (season NULL, episode 3) and (season 0, episode 1), both count as season 0 and
    // episode 1 comes first. sortKey and then id break ties between rows with the same season and
    // episode numbers.
    val _sql: String =
        """
        |
        |    SELECT v.id AS id, v.kind AS kind, v.title AS title, v.year AS year, v.seriesTitle AS seriesTitle, v.seriesKey AS seriesKey,
        |           v.season AS season, v.episode AS episode, v.episodeTitle AS episodeTitle, v.parseConfidence AS parseConfidence,
        |           v.displayName AS displayName, v.uri AS uri, v.durationMs AS durationMs, v.sizeBytes AS sizeBytes, v.mime AS mime,
        |           v.container AS container, v.width AS width, v.height AS height, v.videoMime AS videoMime, v.audioMime AS audioMime,
        |           v.audioChannels AS audioChannels, v.hdrFormat AS hdrFormat, v.dateAddedMs AS dateAddedMs,
        |           COALESCE(u.resumePositionMs, 0) AS resumePositionMs, COALESCE(u.resumeDurationMs, 0) AS resumeDurationMs,
        |           COALESCE(u.watched, 0) AS watched, u.watchedAtMs AS watchedAtMs, COALESCE(u.playCount, 0) AS playCount,
        |           u.lastPlayedMs AS lastPlayedMs, COALESCE(u.favorite, 0) AS favorite,
        |           m.matchStatus AS matchStatus, m.title AS matchTitle, m.originalTitle AS matchOriginalTitle, m.overview AS matchOverview,
        |           m.year AS matchYear, m.genres AS matchGenres, m.posterLocalPath AS matchPosterLocalPath,
        |           m.backdropLocalPath AS matchBackdropLocalPath, m.stillLocalPath AS matchStillLocalPath,
        |           m.releaseDate AS matchReleaseDate, m.airDate AS matchAirDate, m.voteAverage AS matchVoteAverage,
        |           m.voteCount AS matchVoteCount, m.runtimeMinutes AS matchRuntimeMinutes
        | FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN video_match m ON m.videoId = v.id  WHERE v.seriesKey = ? AND v.kind = 1 AND v.missingSince IS NULL ORDER BY COALESCE(v.season, 0), COALESCE(v.episode, 0), v.sortKey, v.id
        """.trimMargin()
    // A write to any video, even one outside this series, re-runs the query, because invalidation
    // is tracked per table, not per row.
    return createFlow(__db, false, arrayOf("video", "video_user_data", "video_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The key is compared with =, so it must equal the stored seriesKey exactly. The rows
        // returned here are the members of the group that series(key) describes for the same key.
        _stmt.bindText(_argIndex, key)
        val _result: MutableList<VideoRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpKind: Int
          _tmpKind = _stmt.getLong(1).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(2)
          val _tmpYear: Int?
          if (_stmt.isNull(3)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(3).toInt()
          }
          val _tmpSeriesTitle: String?
          if (_stmt.isNull(4)) {
            _tmpSeriesTitle = null
          } else {
            _tmpSeriesTitle = _stmt.getText(4)
          }
          val _tmpSeriesKey: String?
          if (_stmt.isNull(5)) {
            _tmpSeriesKey = null
          } else {
            _tmpSeriesKey = _stmt.getText(5)
          }
          // Season can still be null here: the COALESCE applies only in ORDER BY, not to the
          // selected value.
          val _tmpSeason: Int?
          if (_stmt.isNull(6)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getLong(6).toInt()
          }
          val _tmpEpisode: Int?
          if (_stmt.isNull(7)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getLong(7).toInt()
          }
          val _tmpEpisodeTitle: String?
          if (_stmt.isNull(8)) {
            _tmpEpisodeTitle = null
          } else {
            _tmpEpisodeTitle = _stmt.getText(8)
          }
          val _tmpParseConfidence: Int
          _tmpParseConfidence = _stmt.getLong(9).toInt()
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(10)
          val _tmpUri: String
          _tmpUri = _stmt.getText(11)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(12)
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(13)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(13)
          }
          val _tmpMime: String?
          if (_stmt.isNull(14)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(14)
          }
          val _tmpContainer: String?
          if (_stmt.isNull(15)) {
            _tmpContainer = null
          } else {
            _tmpContainer = _stmt.getText(15)
          }
          val _tmpWidth: Int?
          if (_stmt.isNull(16)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(16).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(17)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(17).toInt()
          }
          val _tmpVideoMime: String?
          if (_stmt.isNull(18)) {
            _tmpVideoMime = null
          } else {
            _tmpVideoMime = _stmt.getText(18)
          }
          val _tmpAudioMime: String?
          if (_stmt.isNull(19)) {
            _tmpAudioMime = null
          } else {
            _tmpAudioMime = _stmt.getText(19)
          }
          val _tmpAudioChannels: Int?
          if (_stmt.isNull(20)) {
            _tmpAudioChannels = null
          } else {
            _tmpAudioChannels = _stmt.getLong(20).toInt()
          }
          val _tmpHdrFormat: String?
          if (_stmt.isNull(21)) {
            _tmpHdrFormat = null
          } else {
            _tmpHdrFormat = _stmt.getText(21)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(22)
          val _tmpResumePositionMs: Long
          _tmpResumePositionMs = _stmt.getLong(23)
          val _tmpResumeDurationMs: Long
          _tmpResumeDurationMs = _stmt.getLong(24)
          val _tmpWatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(25).toInt()
          _tmpWatched = _tmp != 0
          val _tmpWatchedAtMs: Long?
          if (_stmt.isNull(26)) {
            _tmpWatchedAtMs = null
          } else {
            _tmpWatchedAtMs = _stmt.getLong(26)
          }
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(27).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(28)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(28)
          }
          val _tmpFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(29).toInt()
          _tmpFavorite = _tmp_1 != 0
          val _tmpMatchStatus: Int?
          if (_stmt.isNull(30)) {
            _tmpMatchStatus = null
          } else {
            _tmpMatchStatus = _stmt.getLong(30).toInt()
          }
          val _tmpMatchTitle: String?
          if (_stmt.isNull(31)) {
            _tmpMatchTitle = null
          } else {
            _tmpMatchTitle = _stmt.getText(31)
          }
          val _tmpMatchOriginalTitle: String?
          if (_stmt.isNull(32)) {
            _tmpMatchOriginalTitle = null
          } else {
            _tmpMatchOriginalTitle = _stmt.getText(32)
          }
          val _tmpMatchOverview: String?
          if (_stmt.isNull(33)) {
            _tmpMatchOverview = null
          } else {
            _tmpMatchOverview = _stmt.getText(33)
          }
          val _tmpMatchYear: Int?
          if (_stmt.isNull(34)) {
            _tmpMatchYear = null
          } else {
            _tmpMatchYear = _stmt.getLong(34).toInt()
          }
          val _tmpMatchGenres: String?
          if (_stmt.isNull(35)) {
            _tmpMatchGenres = null
          } else {
            _tmpMatchGenres = _stmt.getText(35)
          }
          val _tmpMatchPosterLocalPath: String?
          if (_stmt.isNull(36)) {
            _tmpMatchPosterLocalPath = null
          } else {
            _tmpMatchPosterLocalPath = _stmt.getText(36)
          }
          val _tmpMatchBackdropLocalPath: String?
          if (_stmt.isNull(37)) {
            _tmpMatchBackdropLocalPath = null
          } else {
            _tmpMatchBackdropLocalPath = _stmt.getText(37)
          }
          val _tmpMatchStillLocalPath: String?
          if (_stmt.isNull(38)) {
            _tmpMatchStillLocalPath = null
          } else {
            _tmpMatchStillLocalPath = _stmt.getText(38)
          }
          val _tmpMatchReleaseDate: String?
          if (_stmt.isNull(39)) {
            _tmpMatchReleaseDate = null
          } else {
            _tmpMatchReleaseDate = _stmt.getText(39)
          }
          val _tmpMatchAirDate: String?
          if (_stmt.isNull(40)) {
            _tmpMatchAirDate = null
          } else {
            _tmpMatchAirDate = _stmt.getText(40)
          }
          val _tmpMatchVoteAverage: Double?
          if (_stmt.isNull(41)) {
            _tmpMatchVoteAverage = null
          } else {
            _tmpMatchVoteAverage = _stmt.getDouble(41)
          }
          val _tmpMatchVoteCount: Int?
          if (_stmt.isNull(42)) {
            _tmpMatchVoteCount = null
          } else {
            _tmpMatchVoteCount = _stmt.getLong(42).toInt()
          }
          val _tmpMatchRuntimeMinutes: Int?
          if (_stmt.isNull(43)) {
            _tmpMatchRuntimeMinutes = null
          } else {
            _tmpMatchRuntimeMinutes = _stmt.getLong(43).toInt()
          }
          _item =
              VideoRow(_tmpId,_tmpKind,_tmpTitle,_tmpYear,_tmpSeriesTitle,_tmpSeriesKey,_tmpSeason,_tmpEpisode,_tmpEpisodeTitle,_tmpParseConfidence,_tmpDisplayName,_tmpUri,_tmpDurationMs,_tmpSizeBytes,_tmpMime,_tmpContainer,_tmpWidth,_tmpHeight,_tmpVideoMime,_tmpAudioMime,_tmpAudioChannels,_tmpHdrFormat,_tmpDateAddedMs,_tmpResumePositionMs,_tmpResumeDurationMs,_tmpWatched,_tmpWatchedAtMs,_tmpPlayCount,_tmpLastPlayedMs,_tmpFavorite,_tmpMatchStatus,_tmpMatchTitle,_tmpMatchOriginalTitle,_tmpMatchOverview,_tmpMatchYear,_tmpMatchGenres,_tmpMatchPosterLocalPath,_tmpMatchBackdropLocalPath,_tmpMatchStillLocalPath,_tmpMatchReleaseDate,_tmpMatchAirDate,_tmpMatchVoteAverage,_tmpMatchVoteCount,_tmpMatchRuntimeMinutes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to limit present videos whose searchKey, or whose match's titleSearchKey, matches
   * pattern with LIKE, ordered by sortKey then id. The pattern is used as given: the caller
   * supplies any % or _ wildcards and escapes literal ones with a backslash.
   */
  public override fun searchVideos(pattern: String, limit: Int): Flow<List<VideoRow>> {
    // ESCAPE '\' makes backslash the escape character, so %a\_b% matches a literal 'a_b' anywhere
    // in the key, while %a_b% would also match 'axb'. A video with no match row has
    // m.titleSearchKey NULL, whose LIKE is not true, so only v.searchKey can make it qualify.
    // SQLite's LIKE ignores case only for ASCII letters.
    val _sql: String =
        """
        |
        |    SELECT v.id AS id, v.kind AS kind, v.title AS title, v.year AS year, v.seriesTitle AS seriesTitle, v.seriesKey AS seriesKey,
        |           v.season AS season, v.episode AS episode, v.episodeTitle AS episodeTitle, v.parseConfidence AS parseConfidence,
        |           v.displayName AS displayName, v.uri AS uri, v.durationMs AS durationMs, v.sizeBytes AS sizeBytes, v.mime AS mime,
        |           v.container AS container, v.width AS width, v.height AS height, v.videoMime AS videoMime, v.audioMime AS audioMime,
        |           v.audioChannels AS audioChannels, v.hdrFormat AS hdrFormat, v.dateAddedMs AS dateAddedMs,
        |           COALESCE(u.resumePositionMs, 0) AS resumePositionMs, COALESCE(u.resumeDurationMs, 0) AS resumeDurationMs,
        |           COALESCE(u.watched, 0) AS watched, u.watchedAtMs AS watchedAtMs, COALESCE(u.playCount, 0) AS playCount,
        |           u.lastPlayedMs AS lastPlayedMs, COALESCE(u.favorite, 0) AS favorite,
        |           m.matchStatus AS matchStatus, m.title AS matchTitle, m.originalTitle AS matchOriginalTitle, m.overview AS matchOverview,
        |           m.year AS matchYear, m.genres AS matchGenres, m.posterLocalPath AS matchPosterLocalPath,
        |           m.backdropLocalPath AS matchBackdropLocalPath, m.stillLocalPath AS matchStillLocalPath,
        |           m.releaseDate AS matchReleaseDate, m.airDate AS matchAirDate, m.voteAverage AS matchVoteAverage,
        |           m.voteCount AS matchVoteCount, m.runtimeMinutes AS matchRuntimeMinutes
        | FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN video_match m ON m.videoId = v.id  WHERE v.missingSince IS NULL AND
        |           (v.searchKey LIKE ? ESCAPE '\' OR m.titleSearchKey LIKE ? ESCAPE '\')
        |           ORDER BY v.sortKey, v.id LIMIT ?
        """.trimMargin()
    // The pattern and limit are bound for the life of this Flow, so a new search term needs a new
    // call and a new Flow.
    return createFlow(__db, false, arrayOf("video", "video_user_data", "video_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same pattern fills both LIKE placeholders, one per searched column, and the limit
        // goes to the third. The numbers follow the placeholders' order in the SQL, so reordering
        // the clauses means changing these indices.
        _stmt.bindText(_argIndex, pattern)
        _argIndex = 2
        _stmt.bindText(_argIndex, pattern)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<VideoRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpKind: Int
          _tmpKind = _stmt.getLong(1).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(2)
          val _tmpYear: Int?
          if (_stmt.isNull(3)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(3).toInt()
          }
          val _tmpSeriesTitle: String?
          if (_stmt.isNull(4)) {
            _tmpSeriesTitle = null
          } else {
            _tmpSeriesTitle = _stmt.getText(4)
          }
          val _tmpSeriesKey: String?
          if (_stmt.isNull(5)) {
            _tmpSeriesKey = null
          } else {
            _tmpSeriesKey = _stmt.getText(5)
          }
          val _tmpSeason: Int?
          if (_stmt.isNull(6)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getLong(6).toInt()
          }
          val _tmpEpisode: Int?
          if (_stmt.isNull(7)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getLong(7).toInt()
          }
          val _tmpEpisodeTitle: String?
          if (_stmt.isNull(8)) {
            _tmpEpisodeTitle = null
          } else {
            _tmpEpisodeTitle = _stmt.getText(8)
          }
          val _tmpParseConfidence: Int
          _tmpParseConfidence = _stmt.getLong(9).toInt()
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(10)
          val _tmpUri: String
          _tmpUri = _stmt.getText(11)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(12)
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(13)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(13)
          }
          val _tmpMime: String?
          if (_stmt.isNull(14)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(14)
          }
          val _tmpContainer: String?
          if (_stmt.isNull(15)) {
            _tmpContainer = null
          } else {
            _tmpContainer = _stmt.getText(15)
          }
          val _tmpWidth: Int?
          if (_stmt.isNull(16)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(16).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(17)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(17).toInt()
          }
          val _tmpVideoMime: String?
          if (_stmt.isNull(18)) {
            _tmpVideoMime = null
          } else {
            _tmpVideoMime = _stmt.getText(18)
          }
          val _tmpAudioMime: String?
          if (_stmt.isNull(19)) {
            _tmpAudioMime = null
          } else {
            _tmpAudioMime = _stmt.getText(19)
          }
          val _tmpAudioChannels: Int?
          if (_stmt.isNull(20)) {
            _tmpAudioChannels = null
          } else {
            _tmpAudioChannels = _stmt.getLong(20).toInt()
          }
          val _tmpHdrFormat: String?
          if (_stmt.isNull(21)) {
            _tmpHdrFormat = null
          } else {
            _tmpHdrFormat = _stmt.getText(21)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(22)
          val _tmpResumePositionMs: Long
          _tmpResumePositionMs = _stmt.getLong(23)
          val _tmpResumeDurationMs: Long
          _tmpResumeDurationMs = _stmt.getLong(24)
          val _tmpWatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(25).toInt()
          _tmpWatched = _tmp != 0
          val _tmpWatchedAtMs: Long?
          if (_stmt.isNull(26)) {
            _tmpWatchedAtMs = null
          } else {
            _tmpWatchedAtMs = _stmt.getLong(26)
          }
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(27).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(28)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(28)
          }
          val _tmpFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(29).toInt()
          _tmpFavorite = _tmp_1 != 0
          val _tmpMatchStatus: Int?
          if (_stmt.isNull(30)) {
            _tmpMatchStatus = null
          } else {
            _tmpMatchStatus = _stmt.getLong(30).toInt()
          }
          val _tmpMatchTitle: String?
          if (_stmt.isNull(31)) {
            _tmpMatchTitle = null
          } else {
            _tmpMatchTitle = _stmt.getText(31)
          }
          val _tmpMatchOriginalTitle: String?
          if (_stmt.isNull(32)) {
            _tmpMatchOriginalTitle = null
          } else {
            _tmpMatchOriginalTitle = _stmt.getText(32)
          }
          val _tmpMatchOverview: String?
          if (_stmt.isNull(33)) {
            _tmpMatchOverview = null
          } else {
            _tmpMatchOverview = _stmt.getText(33)
          }
          val _tmpMatchYear: Int?
          if (_stmt.isNull(34)) {
            _tmpMatchYear = null
          } else {
            _tmpMatchYear = _stmt.getLong(34).toInt()
          }
          val _tmpMatchGenres: String?
          if (_stmt.isNull(35)) {
            _tmpMatchGenres = null
          } else {
            _tmpMatchGenres = _stmt.getText(35)
          }
          val _tmpMatchPosterLocalPath: String?
          if (_stmt.isNull(36)) {
            _tmpMatchPosterLocalPath = null
          } else {
            _tmpMatchPosterLocalPath = _stmt.getText(36)
          }
          val _tmpMatchBackdropLocalPath: String?
          if (_stmt.isNull(37)) {
            _tmpMatchBackdropLocalPath = null
          } else {
            _tmpMatchBackdropLocalPath = _stmt.getText(37)
          }
          val _tmpMatchStillLocalPath: String?
          if (_stmt.isNull(38)) {
            _tmpMatchStillLocalPath = null
          } else {
            _tmpMatchStillLocalPath = _stmt.getText(38)
          }
          val _tmpMatchReleaseDate: String?
          if (_stmt.isNull(39)) {
            _tmpMatchReleaseDate = null
          } else {
            _tmpMatchReleaseDate = _stmt.getText(39)
          }
          val _tmpMatchAirDate: String?
          if (_stmt.isNull(40)) {
            _tmpMatchAirDate = null
          } else {
            _tmpMatchAirDate = _stmt.getText(40)
          }
          val _tmpMatchVoteAverage: Double?
          if (_stmt.isNull(41)) {
            _tmpMatchVoteAverage = null
          } else {
            _tmpMatchVoteAverage = _stmt.getDouble(41)
          }
          val _tmpMatchVoteCount: Int?
          if (_stmt.isNull(42)) {
            _tmpMatchVoteCount = null
          } else {
            _tmpMatchVoteCount = _stmt.getLong(42).toInt()
          }
          val _tmpMatchRuntimeMinutes: Int?
          if (_stmt.isNull(43)) {
            _tmpMatchRuntimeMinutes = null
          } else {
            _tmpMatchRuntimeMinutes = _stmt.getLong(43).toInt()
          }
          _item =
              VideoRow(_tmpId,_tmpKind,_tmpTitle,_tmpYear,_tmpSeriesTitle,_tmpSeriesKey,_tmpSeason,_tmpEpisode,_tmpEpisodeTitle,_tmpParseConfidence,_tmpDisplayName,_tmpUri,_tmpDurationMs,_tmpSizeBytes,_tmpMime,_tmpContainer,_tmpWidth,_tmpHeight,_tmpVideoMime,_tmpAudioMime,_tmpAudioChannels,_tmpHdrFormat,_tmpDateAddedMs,_tmpResumePositionMs,_tmpResumeDurationMs,_tmpWatched,_tmpWatchedAtMs,_tmpPlayCount,_tmpLastPlayedMs,_tmpFavorite,_tmpMatchStatus,_tmpMatchTitle,_tmpMatchOriginalTitle,_tmpMatchOverview,_tmpMatchYear,_tmpMatchGenres,_tmpMatchPosterLocalPath,_tmpMatchBackdropLocalPath,_tmpMatchStillLocalPath,_tmpMatchReleaseDate,_tmpMatchAirDate,_tmpMatchVoteAverage,_tmpMatchVoteCount,_tmpMatchRuntimeMinutes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to limit series groups, built as in series(limit). Only keys whose seriesKey, or
   * whose joined series_match titleSearchKey, matches pattern with LIKE are kept, with backslash
   * as the escape character.
   */
  public override fun searchSeries(pattern: String, limit: Int): Flow<List<SeriesRow>> {
    // The LIKE test sits in WHERE, so it filters individual video rows before grouping. Rows in
    // one group share their seriesKey and the series_match row joined on it, so a match on either
    // column keeps the whole group and leaves the counts unchanged. A series with no series_match
    // row can match only through its seriesKey.
    val _sql: String =
        """
        |
        |    SELECT v.seriesKey AS seriesKey, MAX(v.seriesTitle) AS title, COUNT(DISTINCT COALESCE(v.season, 0)) AS seasonCount,
        |           COUNT(v.id) AS episodeCount, COALESCE(SUM(CASE WHEN u.watched = 1 THEN 1 ELSE 0 END), 0) AS watchedCount,
        |           MAX(v.dateAddedMs) AS lastAddedMs,
        |           (SELECT v2.uri FROM video v2 WHERE v2.seriesKey = v.seriesKey AND v2.kind = 1 AND v2.missingSince IS NULL
        |            ORDER BY COALESCE(v2.season, 0), COALESCE(v2.episode, 0), v2.id LIMIT 1) AS artUri,
        |           MAX(sm.matchStatus) AS matchStatus, MAX(sm.title) AS matchTitle, MAX(sm.originalTitle) AS matchOriginalTitle,
        |           MAX(sm.overview) AS matchOverview, MAX(sm.firstAirYear) AS matchYear, MAX(sm.genres) AS matchGenres,
        |           MAX(sm.posterLocalPath) AS matchPosterLocalPath, MAX(sm.backdropLocalPath) AS matchBackdropLocalPath,
        |           MAX(sm.firstAirDate) AS matchFirstAirDate, MAX(sm.voteAverage) AS matchVoteAverage, MAX(sm.voteCount) AS matchVoteCount,
        |           MAX(sm.seriesStatus) AS matchStatusText
        |    FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN series_match sm ON sm.seriesKey = v.seriesKey
        |    WHERE v.kind = 1 AND v.seriesKey IS NOT NULL AND v.missingSince IS NULL
        | AND (v.seriesKey LIKE ? ESCAPE '\' OR sm.titleSearchKey LIKE ? ESCAPE '\')
        |           GROUP BY v.seriesKey ORDER BY v.seriesKey LIMIT ?
        """.trimMargin()
    return createFlow(__db, false, arrayOf("video", "video_user_data", "series_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pattern)
        _argIndex = 2
        _stmt.bindText(_argIndex, pattern)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<SeriesRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: SeriesRow
          val _tmpSeriesKey: String
          // seriesKey is read as non-null, and the WHERE clause excludes NULL keys, so every group
          // has one.
          _tmpSeriesKey = _stmt.getText(0)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(1)
          val _tmpSeasonCount: Int
          _tmpSeasonCount = _stmt.getLong(2).toInt()
          val _tmpEpisodeCount: Int
          _tmpEpisodeCount = _stmt.getLong(3).toInt()
          val _tmpWatchedCount: Int
          _tmpWatchedCount = _stmt.getLong(4).toInt()
          val _tmpLastAddedMs: Long
          _tmpLastAddedMs = _stmt.getLong(5)
          val _tmpArtUri: String?
          if (_stmt.isNull(6)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(6)
          }
          val _tmpMatchStatus: Int?
          if (_stmt.isNull(7)) {
            _tmpMatchStatus = null
          } else {
            _tmpMatchStatus = _stmt.getLong(7).toInt()
          }
          val _tmpMatchTitle: String?
          if (_stmt.isNull(8)) {
            _tmpMatchTitle = null
          } else {
            _tmpMatchTitle = _stmt.getText(8)
          }
          val _tmpMatchOriginalTitle: String?
          if (_stmt.isNull(9)) {
            _tmpMatchOriginalTitle = null
          } else {
            _tmpMatchOriginalTitle = _stmt.getText(9)
          }
          val _tmpMatchOverview: String?
          if (_stmt.isNull(10)) {
            _tmpMatchOverview = null
          } else {
            _tmpMatchOverview = _stmt.getText(10)
          }
          val _tmpMatchYear: Int?
          if (_stmt.isNull(11)) {
            _tmpMatchYear = null
          } else {
            _tmpMatchYear = _stmt.getLong(11).toInt()
          }
          val _tmpMatchGenres: String?
          if (_stmt.isNull(12)) {
            _tmpMatchGenres = null
          } else {
            _tmpMatchGenres = _stmt.getText(12)
          }
          val _tmpMatchPosterLocalPath: String?
          if (_stmt.isNull(13)) {
            _tmpMatchPosterLocalPath = null
          } else {
            _tmpMatchPosterLocalPath = _stmt.getText(13)
          }
          val _tmpMatchBackdropLocalPath: String?
          if (_stmt.isNull(14)) {
            _tmpMatchBackdropLocalPath = null
          } else {
            _tmpMatchBackdropLocalPath = _stmt.getText(14)
          }
          val _tmpMatchFirstAirDate: String?
          if (_stmt.isNull(15)) {
            _tmpMatchFirstAirDate = null
          } else {
            _tmpMatchFirstAirDate = _stmt.getText(15)
          }
          val _tmpMatchVoteAverage: Double?
          if (_stmt.isNull(16)) {
            _tmpMatchVoteAverage = null
          } else {
            _tmpMatchVoteAverage = _stmt.getDouble(16)
          }
          val _tmpMatchVoteCount: Int?
          if (_stmt.isNull(17)) {
            _tmpMatchVoteCount = null
          } else {
            _tmpMatchVoteCount = _stmt.getLong(17).toInt()
          }
          val _tmpMatchStatusText: String?
          if (_stmt.isNull(18)) {
            _tmpMatchStatusText = null
          } else {
            _tmpMatchStatusText = _stmt.getText(18)
          }
          _item =
              SeriesRow(_tmpSeriesKey,_tmpTitle,_tmpSeasonCount,_tmpEpisodeCount,_tmpWatchedCount,_tmpLastAddedMs,_tmpArtUri,_tmpMatchStatus,_tmpMatchTitle,_tmpMatchOriginalTitle,_tmpMatchOverview,_tmpMatchYear,_tmpMatchGenres,_tmpMatchPosterLocalPath,_tmpMatchBackdropLocalPath,_tmpMatchFirstAirDate,_tmpMatchVoteAverage,_tmpMatchVoteCount,_tmpMatchStatusText)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads one KnownVideoRow for every row in video, including rows with missingSince set, in a
   * single read-only pass with no Flow. The whole table is loaded into one list, so its size grows
   * with the library.
   */
  public override suspend fun knownVideos(): List<KnownVideoRow> {
    // There is no WHERE, ORDER BY or LIMIT, so the row order is SQLite's scan order. Only these
    // eight columns are read, with none of the joins the listing queries use.
    val _sql: String = "SELECT id, mediaStoreId, uri, fingerprint, dateModifiedMs, sizeBytes, missingSince, techScanned FROM video"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KnownVideoRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: KnownVideoRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          // mediaStoreId is nullable and checked first, while uri, fingerprint and dateModifiedMs
          // are read as non-null without a check.
          val _tmpMediaStoreId: Long?
          if (_stmt.isNull(1)) {
            _tmpMediaStoreId = null
          } else {
            _tmpMediaStoreId = _stmt.getLong(1)
          }
          val _tmpUri: String
          _tmpUri = _stmt.getText(2)
          val _tmpFingerprint: String
          _tmpFingerprint = _stmt.getText(3)
          val _tmpDateModifiedMs: Long
          _tmpDateModifiedMs = _stmt.getLong(4)
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(5)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(5)
          }
          // A non-null missingSince marks a row that was flagged missing, for example by
          // markMissing, so callers can tell present rows from missing ones.
          val _tmpMissingSince: Long?
          if (_stmt.isNull(6)) {
            _tmpMissingSince = null
          } else {
            _tmpMissingSince = _stmt.getLong(6)
          }
          // techScanned reads true once updateTech has set it to 1; any non-zero stored value
          // reads as true.
          val _tmpTechScanned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(7).toInt()
          _tmpTechScanned = _tmp != 0
          _item =
              KnownVideoRow(_tmpId,_tmpMediaStoreId,_tmpUri,_tmpFingerprint,_tmpDateModifiedMs,_tmpSizeBytes,_tmpMissingSince,_tmpTechScanned)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns up to limit present videos whose techScanned is still 0, giving just id, uri and mime.
   * updateTech sets techScanned to 1 for its id, so calling this again after a batch has been
   * updated returns the next unscanned rows. Once none remain, it returns an empty list.
   */
  public override suspend fun videosNeedingTech(limit: Int): List<VideoTechTarget> {
    // There is no ORDER BY, so SQLite decides which unscanned rows make up a batch, and that may
    // differ between calls. Rows with missingSince set are skipped even when they are unscanned.
    val _sql: String = "SELECT id, uri, mime FROM video WHERE techScanned = 0 AND missingSince IS NULL LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<VideoTechTarget> = mutableListOf()
        while (_stmt.step()) {
          val _item: VideoTechTarget
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpUri: String
          _tmpUri = _stmt.getText(1)
          // mime may be NULL, and the target then carries null.
          val _tmpMime: String?
          if (_stmt.isNull(2)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(2)
          }
          _item = VideoTechTarget(_tmpId,_tmpUri,_tmpMime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The one-shot form of videoCount: the same count of rows with NULL missingSince, read on a
   * read-only connection and not observed afterwards. It returns 0 for an empty table.
   */
  public override suspend fun activeVideoCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM video WHERE missingSince IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets missingSince to now on the listed videos that are not already marked, inside a write
   * transaction. A row already marked keeps its earlier timestamp: if id 7 was marked at 1000, a
   * later call with now 2000 matches no row for id 7, which stays at 1000. Marked rows vanish from
   * every query that filters on missingSince IS NULL, and Flows observing video emit again.
   */
  public override suspend fun markMissing(ids: List<Long>, now: Long) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The placeholder for now comes first in the text, so it is ?1 and the ids start at ?2. The IN
    // list is sized at call time from ids.size.
    _stringBuilder.append("UPDATE video SET missingSince = ? WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // The AND missingSince IS NULL condition makes repeat calls change nothing for rows already
    // marked. An empty ids list gives IN (), which matches no row, so nothing is updated.
    _stringBuilder.append(") AND missingSince IS NULL")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        // With ids [3, 8] the statement ends in id IN (?,?) AND missingSince IS NULL. now is bound
        // to ?1, 3 to ?2 and 8 to ?3.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // One step() executes the UPDATE. Its Boolean result is not used, and the method reports
        // neither how many rows changed nor which ids were already marked.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores the technical details for one video and sets techScanned to 1, inside a write
   * transaction. The MIME, channel and HDR columns are overwritten even with null, while width and
   * height keep their stored values when null is passed. If no row has this id, nothing changes
   * and no error is raised.
   */
  public override suspend fun updateTech(
    id: Long,
    videoMime: String?,
    audioMime: String?,
    audioChannels: Int?,
    hdr: String?,
    width: Int?,
    height: Int?,
  ): Unit {
    // COALESCE(?, width) uses the bound value when it is non-null and the stored column otherwise.
    // With a stored width of 1920, passing null keeps 1920 and passing 1280 stores 1280. Passing a
    // null videoMime, by contrast, sets videoMime to NULL.
    val _sql: String =
        "UPDATE video SET videoMime = ?, audioMime = ?, audioChannels = ?, hdrFormat = ?, width = COALESCE(?, width), height = COALESCE(?, height), techScanned = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null argument is bound with bindNull because the text and long binders take non-null
        // values. The index is set explicitly before each bind so that it matches the ?n position
        // in the SQL.
        if (videoMime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, videoMime)
        }
        _argIndex = 2
        if (audioMime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, audioMime)
        }
        _argIndex = 3
        if (audioChannels == null) {
          _stmt.bindNull(_argIndex)
        } else {
          // The Int is widened to Long for bindLong, with no loss of value.
          _stmt.bindLong(_argIndex, audioChannels.toLong())
        }
        _argIndex = 4
        if (hdr == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, hdr)
        }
        _argIndex = 5
        // A null width reaches the SQL as NULL, and COALESCE replaces it with the stored width.
        if (width == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, width.toLong())
        }
        _argIndex = 6
        if (height == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, height.toLong())
        }
        _argIndex = 7
        // The id is the seventh and last placeholder, the one in the WHERE clause.
        _stmt.bindLong(_argIndex, id)
        // techScanned = 1 is a literal in the SQL, so every call that finds the row sets it,
        // whatever the other arguments are.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Holds the static hook through which the database asks which type-converter classes this DAO
   * needs.
   */
  public companion object {
    /**
     * Returns an empty list: every column here maps to Long, Int, String or Double, and booleans
     * are converted inline, so no converter class is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
