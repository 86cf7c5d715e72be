/*
 * Implements LibraryDao on a RoomDatabase by running SQL over the track, artist, album,
 * track_user_data, album_user_data and album_match tables. Writes go through performSuspending in
 * a write transaction and either delegate to entity adapters or bind arguments into UPDATE and
 * DELETE statements. Reads the UI observes return Flows built by createFlow, which reruns the
 * query when any of the tables it names is written; the paged song lists instead pass a
 * RoomRawQuery to SongsPagedPagingSource. One-shot reads use performSuspending in read-only mode.
 * Each read that prepares a statement here steps through the rows, decodes columns by fixed
 * position or by name, and closes the statement in a finally block.
 */
package app.talnoto.core.database

import androidx.paging.PagingSource
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Keeps one RoomDatabase and five entity adapters and no other mutable state. Every method either
 * borrows a connection from __db through Room's coroutine helpers or builds a Flow or PagingSource
 * over it, so one instance can serve all callers.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LibraryDao_Impl(
  private val __db: RoomDatabase,
) : LibraryDao {
  /**
   * Created once and reused by every insertArtist call; how an ArtistEntity's fields are bound to
   * the INSERT statement is decided inside ArtistEntityInsertAdapter, not here.
   */
  private val __insertAdapterOfArtistEntity: EntityInsertAdapter<ArtistEntity> =
      ArtistEntityInsertAdapter()

  /**
   * Reused by every insertAlbum call; the column binding for an AlbumEntity lives in
   * AlbumEntityInsertAdapter.
   */
  private val __insertAdapterOfAlbumEntity: EntityInsertAdapter<AlbumEntity> =
      AlbumEntityInsertAdapter()

  /**
   * Reused by insertTracks for both single and batch inserts; TrackEntityInsertAdapter binds each
   * TrackEntity to its INSERT statement.
   */
  private val __insertAdapterOfTrackEntity: EntityInsertAdapter<TrackEntity> =
      TrackEntityInsertAdapter()

  /**
   * Used only by updateAlbum. Which album row is matched and which columns are rewritten is
   * decided inside AlbumEntityUpdateAdapter.
   */
  private val __updateAdapterOfAlbumEntity: EntityDeleteOrUpdateAdapter<AlbumEntity> =
      AlbumEntityUpdateAdapter()

  /**
   * Used only by updateTracks. The adapter is applied once per list element within the same
   * connection.
   */
  private val __updateAdapterOfTrackEntity: EntityDeleteOrUpdateAdapter<TrackEntity> =
      TrackEntityUpdateAdapter()

  /**
   * Runs with read-only false and transaction true, so the insert is committed as its own
   * transaction. The Long returned is the row id the adapter reports for the new row, which is the
   * value album.albumArtistId and track.artistId must hold for the joins in the queries below to
   * find this artist.
   */
  public override suspend fun insertArtist(artist: ArtistEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfArtistEntity.insertAndReturnId(_connection, artist)
  }

  /**
   * Same write-transaction mode as insertArtist. The returned row id is what track.albumId refers
   * to, and album_match rows refer to it through its text form, so album 42 is matched by an
   * album_match.albumId of '42'.
   */
  public override suspend fun insertAlbum(album: AlbumEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAlbumEntity.insertAndReturnId(_connection, album)
  }

  /**
   * All tracks are inserted inside one transaction; if any insert throws, Room rolls the
   * transaction back and none of the list is kept. The ids come back in input order, one per
   * element, so tracks [a, b, c] give [idA, idB, idC], and an empty list gives an empty list.
   */
  public override suspend fun insertTracks(tracks: List<TrackEntity>): List<Long> =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTrackEntity.insertAndReturnIdsList(_connection, tracks)
  }

  /**
   * Rewrites an album row in a write transaction. The Unit result carries no count, so a caller
   * cannot tell from it whether any row matched. Any Flow listing the album table re-runs after
   * the commit.
   */
  public override suspend fun updateAlbum(album: AlbumEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfAlbumEntity.handle(_connection, album)
  }

  /**
   * Applies the update adapter to every track in one transaction, so a failure on one element
   * rolls back the updates already applied to the others.
   */
  public override suspend fun updateTracks(tracks: List<TrackEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfTrackEntity.handleMultiple(_connection, tracks)
  }

  /**
   * Paged list of every present track (missingSince NULL) in sortKey order. The trailing t.id
   * makes the order total, so tracks sharing a sortKey keep the same relative order on every load
   * and page boundaries do not shift between queries.
   */
  public override fun songsPaged(): PagingSource<Int, TrackRow> {
    // Shared by every TrackRow query in the class: 31 output columns whose order (id at 0 through
    // folderCoverUri at 30) the decoders rely on. The LEFT JOIN keeps tracks with no
    // track_user_data row; for those, COALESCE yields rating, favorite, playCount and skipCount 0,
    // while lastPlayedMs and notes stay NULL. The coverPath subquery compares album_match.albumId
    // as text, so albumId 42 matches '42', accepts only matchStatus 1 or 3, and gives NULL when no
    // such row exists. The inner joins drop a track whose artist or album row is absent.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE t.missingSince IS NULL ORDER BY t.sortKey, t.id
        """.trimMargin()
    // The SQL has no placeholders, so the raw query carries only the text and no bound arguments.
    val _rawStatement: RoomRawQuery = RoomRawQuery(_sql)
    // The paging source receives the query, the database and every table the SQL reads.
    // That includes album_match, which only the cover subquery uses.
    return object : SongsPagedPagingSource(_rawStatement, __db, "album_match", "track", "artist",
        "album", "track_user_data") {
    }
  }

  /**
   * Paged list of the same present tracks grouped the way an artist and album browse would read:
   * by artist, then album, then disc and track position.
   */
  public override fun songsPagedByArtist(): PagingSource<Int, TrackRow> {
    // Differs from songsPaged only in ORDER BY: artist sortKey, album sortKey, disc number, track
    // number, then id. Two albums of one artist that share an album sortKey are not kept apart, so
    // their tracks interleave by disc and track number, e.g. disc 1 track 1 of both albums come
    // before either track 2.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE t.missingSince IS NULL ORDER BY ar.sortKey, al.sortKey, t.discNumber, t.trackNumber, t.id
        """.trimMargin()
    // A fresh RoomRawQuery is built on every call, so each PagingSource returned owns its own
    // query object.
    val _rawStatement: RoomRawQuery = RoomRawQuery(_sql)
    // Each call returns a new anonymous SongsPagedPagingSource; a PagingSource is not reused after
    // it is invalidated, so callers must call this method again to obtain a replacement.
    return object : SongsPagedPagingSource(_rawStatement, __db, "album_match", "track",
        "artist", "album", "track_user_data") {
    }
  }

  /**
   * Paged list of present tracks, newest dateAddedMs first.
   */
  public override fun songsPagedRecentlyAdded(): PagingSource<Int, TrackRow> {
    // Tracks added in the same millisecond fall back to t.id DESC, so of ids 10 and 11 added
    // together, 11 is listed first. Apart from ORDER BY the query matches songsPaged.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE t.missingSince IS NULL ORDER BY t.dateAddedMs DESC, t.id DESC
        """.trimMargin()
    // No arguments are bound; the ordering is fixed inside the SQL text.
    val _rawStatement: RoomRawQuery = RoomRawQuery(_sql)
    // Observes the same five tables as the other paged song lists, so any write to user data, such
    // as a new favorite, invalidates the current pages.
    return object : SongsPagedPagingSource(_rawStatement, __db, "album_match",
        "track", "artist", "album", "track_user_data") {
    }
  }

  /**
   * Paged list of present tracks ranked by play count, highest first.
   */
  public override fun songsPagedMostPlayed(): PagingSource<Int, TrackRow> {
    // COALESCE in ORDER BY makes a track with no track_user_data row rank like one with playCount
    // 0 rather than as NULL. With counts 7, no row and 3, the order is 7, 3, then the no-row
    // track; equal counts then fall back to sortKey and id.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE t.missingSince IS NULL ORDER BY COALESCE(u.playCount, 0) DESC, t.sortKey, t.id
        """.trimMargin()
    // No parameters: the ranking depends only on current table contents, and a play-count update
    // invalidates the source through the track_user_data table it observes.
    val _rawStatement: RoomRawQuery = RoomRawQuery(_sql)
    return object : SongsPagedPagingSource(_rawStatement, __db, "album_match", "track",
        "artist", "album", "track_user_data") {
    }
  }

  /**
   * Paged list of present tracks ranked by rating, highest first.
   */
  public override fun songsPagedByRating(): PagingSource<Int, TrackRow> {
    // Unrated tracks and tracks without a user-data row both sort as rating 0 through COALESCE,
    // after every rated track, and among themselves by sortKey then id.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE t.missingSince IS NULL ORDER BY COALESCE(u.rating, 0) DESC, t.sortKey, t.id
        """.trimMargin()
    // Built the same way as the other paged lists; only the SQL's ORDER BY sets this ranking
    // apart.
    val _rawStatement: RoomRawQuery = RoomRawQuery(_sql)
    return object : SongsPagedPagingSource(_rawStatement, __db, "album_match", "track",
        "artist", "album", "track_user_data") {
    }
  }

  /**
   * Observable list of every present favourite track, most recently updated user data first,
   * re-emitted whenever one of the joined tables changes.
   */
  public override fun allFavorites(): Flow<List<TrackRow>> {
    // The filter u.favorite = 1 can only be true when a track_user_data row exists, so the LEFT
    // JOIN behaves as an inner join here. Ordering uses u.updatedAtMs, the last change to that
    // user-data row, which need not be when the track was marked favourite: rating a favourite
    // later moves it to the top.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE u.favorite = 1 AND t.missingSince IS NULL ORDER BY u.updatedAtMs DESC
        """.trimMargin()
    // createFlow runs the block once on collection and again after any write to one of the five
    // listed tables; the inTransaction flag is false, so each run is a plain read. album_match is
    // listed so that cover changes also refresh the list.
    return createFlow(__db, false, arrayOf("album_match", "track", "artist", "album", "track_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is prepared on the connection createFlow lends for this run and is closed in
      // finally, so it is released even if decoding a row throws.
      try {
        // Columns are read by fixed position rather than looked up by name, which is correct only
        // while the SELECT list keeps its order; inserting a column before folderCoverUri would
        // shift every later index by one.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfAlbumId: Int = 4
        val _columnIndexOfAlbum: Int = 5
        val _columnIndexOfTrackNumber: Int = 6
        val _columnIndexOfDiscNumber: Int = 7
        val _columnIndexOfDurationMs: Int = 8
        val _columnIndexOfYear: Int = 9
        val _columnIndexOfGenre: Int = 10
        val _columnIndexOfComposer: Int = 11
        val _columnIndexOfMime: Int = 12
        val _columnIndexOfSizeBytes: Int = 13
        val _columnIndexOfDateAddedMs: Int = 14
        val _columnIndexOfUri: Int = 15
        val _columnIndexOfCodec: Int = 16
        val _columnIndexOfBitrateKbps: Int = 17
        val _columnIndexOfSampleRateHz: Int = 18
        val _columnIndexOfBitDepth: Int = 19
        val _columnIndexOfChannels: Int = 20
        val _columnIndexOfRating: Int = 21
        val _columnIndexOfFavorite: Int = 22
        val _columnIndexOfPlayCount: Int = 23
        val _columnIndexOfSkipCount: Int = 24
        val _columnIndexOfLastPlayedMs: Int = 25
        val _columnIndexOfNotes: Int = 26
        val _columnIndexOfRelativePath: Int = 27
        val _columnIndexOfDisplayName: Int = 28
        val _columnIndexOfCoverPath: Int = 29
        val _columnIndexOfFolderCoverUri: Int = 30
        // Collects every row; when nothing matches, the Flow emits an empty list, never null.
        val _result: MutableList<TrackRow> = mutableListOf()
        // step advances to the next row and returns false after the last, so the loop runs once
        // per result row.
        while (_stmt.step()) {
          val _item: TrackRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          // Read without an isNull check because TrackRow takes a non-null title; the same holds
          // for artist, album and uri below, so those columns must never hold NULL.
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpTrackNumber: Int
          // SQLite stores integers as 64-bit, so the value is read as Long and narrowed with
          // toInt, which keeps only the low 32 bits.
          _tmpTrackNumber = _stmt.getLong(_columnIndexOfTrackNumber).toInt()
          val _tmpDiscNumber: Int
          _tmpDiscNumber = _stmt.getLong(_columnIndexOfDiscNumber).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          // Nullable columns are checked with isNull first because getLong on a NULL column
          // returns 0; without the check a track with no year would report year 0.
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpGenre: String?
          if (_stmt.isNull(_columnIndexOfGenre)) {
            _tmpGenre = null
          } else {
            _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          }
          val _tmpComposer: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmpComposer = null
          } else {
            _tmpComposer = _stmt.getText(_columnIndexOfComposer)
          }
          val _tmpMime: String?
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime)
          }
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSizeBytes)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          // uri is required: TrackRow takes it as non-null, so every track row must carry a uri.
          val _tmpUri: String
          _tmpUri = _stmt.getText(_columnIndexOfUri)
          val _tmpCodec: String?
          if (_stmt.isNull(_columnIndexOfCodec)) {
            _tmpCodec = null
          } else {
            _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          }
          val _tmpBitrateKbps: Int?
          if (_stmt.isNull(_columnIndexOfBitrateKbps)) {
            _tmpBitrateKbps = null
          } else {
            _tmpBitrateKbps = _stmt.getLong(_columnIndexOfBitrateKbps).toInt()
          }
          val _tmpSampleRateHz: Int?
          if (_stmt.isNull(_columnIndexOfSampleRateHz)) {
            _tmpSampleRateHz = null
          } else {
            _tmpSampleRateHz = _stmt.getLong(_columnIndexOfSampleRateHz).toInt()
          }
          val _tmpBitDepth: Int?
          if (_stmt.isNull(_columnIndexOfBitDepth)) {
            _tmpBitDepth = null
          } else {
            _tmpBitDepth = _stmt.getLong(_columnIndexOfBitDepth).toInt()
          }
          val _tmpChannels: Int?
          if (_stmt.isNull(_columnIndexOfChannels)) {
            _tmpChannels = null
          } else {
            _tmpChannels = _stmt.getLong(_columnIndexOfChannels).toInt()
          }
          // No isNull check is needed: COALESCE in the SELECT turns a missing user-data row into
          // 0.
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          // favorite is stored as an integer; any non-zero value decodes as true, so 1 gives true
          // and 0, including the COALESCE default, gives false.
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpSkipCount: Int
          _tmpSkipCount = _stmt.getLong(_columnIndexOfSkipCount).toInt()
          // lastPlayedMs is not coalesced, so it stays null both for a never-played track and for
          // a track with no user-data row.
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedMs)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(_columnIndexOfLastPlayedMs)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          // coverPath is null when no album_match row for the album has status 1 or 3;
          // folderCoverUri below comes from the album row itself and is independent of it.
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          // Arguments are positional in TrackRow's constructor order; many share a type, so
          // swapping two of them would still compile while silently mixing up fields.
          _item =
              TrackRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpAlbumId,_tmpAlbum,_tmpTrackNumber,_tmpDiscNumber,_tmpDurationMs,_tmpYear,_tmpGenre,_tmpComposer,_tmpMime,_tmpSizeBytes,_tmpDateAddedMs,_tmpUri,_tmpCodec,_tmpBitrateKbps,_tmpSampleRateHz,_tmpBitDepth,_tmpChannels,_tmpRating,_tmpFavorite,_tmpPlayCount,_tmpSkipCount,_tmpLastPlayedMs,_tmpNotes,_tmpRelativePath,_tmpDisplayName,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // The filled list is the block's value, which createFlow emits.
        _result
      } finally {
        // Runs on success and on failure, so a prepared statement never outlives one query run.
        _stmt.close()
      }
    }
  }

  /**
   * Observable list of favourite albums that still have at least one present track, most recently
   * updated album user data first.
   */
  public override fun favoriteAlbums(): Flow<List<AlbumRow>> {
    // Shared AlbumRow shape: 14 columns in a fixed order. The inner join to present tracks drops
    // an album whose tracks are all missing, and the aggregates count only present tracks: three
    // tracks of 200000, 180000 and 240000 ms give trackCount 3 and durationMs 620000. dateAddedMs
    // is the earliest track's. artUri is the uri of the first present track by disc, track number
    // and id. The au.favorite = 1 filter also drops albums with no album_user_data row.
    val _sql: String = """
        |
        |    SELECT al.id AS id, al.title AS title, al.albumArtistId AS artistId, ar.name AS artist, al.year AS year,
        |           COUNT(t.id) AS trackCount, COALESCE(SUM(t.durationMs), 0) AS durationMs, MIN(t.dateAddedMs) AS dateAddedMs,
        |           (SELECT t2.uri FROM track t2 WHERE t2.albumId = al.id AND t2.missingSince IS NULL
        |            ORDER BY t2.discNumber, t2.trackNumber, t2.id LIMIT 1) AS artUri,
        |           COALESCE(au.rating, 0) AS rating, COALESCE(au.favorite, 0) AS favorite, au.notes AS notes,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(al.id AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM album al
        |    JOIN artist ar ON ar.id = al.albumArtistId
        |    JOIN track t ON t.albumId = al.id AND t.missingSince IS NULL
        |    LEFT JOIN album_user_data au ON au.albumId = al.id
        | WHERE au.favorite = 1 GROUP BY al.id ORDER BY au.updatedAtMs DESC
        """.trimMargin()
    // track is listed because the aggregates and the artUri subquery read it, so adding or marking
    // a track missing re-emits this list too.
    return createFlow(__db, false, arrayOf("track", "album_match", "album", "artist",
        "album_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The prepared statement is scoped to this try, so it is always closed in finally.
      try {
        // Positions 0 to 13 match the AlbumRow SELECT list above; they must move if that list
        // changes.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfYear: Int = 4
        val _columnIndexOfTrackCount: Int = 5
        val _columnIndexOfDurationMs: Int = 6
        val _columnIndexOfDateAddedMs: Int = 7
        val _columnIndexOfArtUri: Int = 8
        val _columnIndexOfRating: Int = 9
        val _columnIndexOfFavorite: Int = 10
        val _columnIndexOfNotes: Int = 11
        val _columnIndexOfCoverPath: Int = 12
        val _columnIndexOfFolderCoverUri: Int = 13
        // An empty favourites set emits an empty list.
        val _result: MutableList<AlbumRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          // COUNT returns a 64-bit integer, narrowed here to Int.
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          val _tmpDurationMs: Long
          // COALESCE(SUM(...), 0) makes this non-null even when every duration is NULL.
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpDateAddedMs: Long
          // Read without a null check: the inner join guarantees at least one track per group, so
          // MIN has a value provided dateAddedMs is never NULL.
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          // Checked for NULL even though each group has a present track, because the subquery is
          // evaluated independently of the join.
          val _tmpArtUri: String?
          if (_stmt.isNull(_columnIndexOfArtUri)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(_columnIndexOfArtUri)
          }
          // Coalesced to 0 in SQL for albums without an album_user_data row.
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          // Non-zero means favourite; in this query every emitted row has 1, because the filter
          // demands it.
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          // Null unless album_match has a row for this album's id in text form with matchStatus 1
          // or 3.
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          // Positional AlbumRow construction; the order must follow AlbumRow's constructor
          // exactly.
          _item =
              AlbumRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpYear,_tmpTrackCount,_tmpDurationMs,_tmpDateAddedMs,_tmpArtUri,_tmpRating,_tmpFavorite,_tmpNotes,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // The emitted value for this run of the query.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable list of distinct genres among present tracks, each with its track and album counts.
   */
  public override fun genres(): Flow<List<GenreRow>> {
    // Genres are grouped case- and space-insensitively by LOWER(TRIM(genre)), and NULL or blank
    // genres are excluded. The displayed name is the smallest trimmed spelling in the group:
    // tracks tagged "Rock" and "rock " form one group keyed "rock", named "Rock" because 'R' sorts
    // before 'r', with trackCount 2. albumCount counts distinct albums among those tracks.
    val _sql: String = """
        |SELECT MIN(TRIM(t.genre)) AS name, COUNT(*) AS trackCount, COUNT(DISTINCT t.albumId) AS albumCount
        |           FROM track t WHERE t.missingSince IS NULL AND t.genre IS NOT NULL AND TRIM(t.genre) != ''
        |           GROUP BY LOWER(TRIM(t.genre)) ORDER BY LOWER(TRIM(t.genre))
        """.trimMargin()
    // Only track is read, so only writes to track re-run this query.
    return createFlow(__db, false, arrayOf("track")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are read by position: name at 0, trackCount at 1, albumCount at 2.
        val _columnIndexOfName: Int = 0
        val _columnIndexOfTrackCount: Int = 1
        val _columnIndexOfAlbumCount: Int = 2
        val _result: MutableList<GenreRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: GenreRow
          val _tmpName: String
          // Never NULL: the WHERE clause already excludes NULL and blank genres, so MIN always has
          // a value.
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpTrackCount: Int
          // Counts tracks in the group, including tracks of the same album.
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          val _tmpAlbumCount: Int
          // COUNT(DISTINCT albumId): ten rock tracks across two albums give 2.
          _tmpAlbumCount = _stmt.getLong(_columnIndexOfAlbumCount).toInt()
          _item = GenreRow(_tmpName,_tmpTrackCount,_tmpAlbumCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable list of present tracks whose genre matches genreKey.
   */
  public override fun genreTracks(genreKey: String): Flow<List<TrackRow>> {
    // genreKey is compared with LOWER(TRIM(t.genre)), so it must already be lowercase and trimmed:
    // "rock" matches tracks tagged " Rock " and "ROCK", while "Rock" matches nothing. LOWER only
    // folds ASCII letters. Rows are ordered by album sortKey, then disc, track number and track
    // sortKey.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE t.missingSince IS NULL AND LOWER(TRIM(t.genre)) = ? ORDER BY al.sortKey, t.discNumber, t.trackNumber, t.sortKey
        """.trimMargin()
    // Re-runs on changes to any of the joined tables, not only track.
    return createFlow(__db, false, arrayOf("album_match", "track", "artist", "album",
        "track_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The single placeholder sits at index 1; SQLite placeholder indices start at 1.
        var _argIndex: Int = 1
        // Bound as text so the comparison is string equality against the lowered, trimmed genre.
        _stmt.bindText(_argIndex, genreKey)
        // Column positions follow the shared TrackRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfAlbumId: Int = 4
        val _columnIndexOfAlbum: Int = 5
        val _columnIndexOfTrackNumber: Int = 6
        val _columnIndexOfDiscNumber: Int = 7
        val _columnIndexOfDurationMs: Int = 8
        val _columnIndexOfYear: Int = 9
        val _columnIndexOfGenre: Int = 10
        val _columnIndexOfComposer: Int = 11
        val _columnIndexOfMime: Int = 12
        val _columnIndexOfSizeBytes: Int = 13
        val _columnIndexOfDateAddedMs: Int = 14
        val _columnIndexOfUri: Int = 15
        val _columnIndexOfCodec: Int = 16
        val _columnIndexOfBitrateKbps: Int = 17
        val _columnIndexOfSampleRateHz: Int = 18
        val _columnIndexOfBitDepth: Int = 19
        val _columnIndexOfChannels: Int = 20
        val _columnIndexOfRating: Int = 21
        val _columnIndexOfFavorite: Int = 22
        val _columnIndexOfPlayCount: Int = 23
        val _columnIndexOfSkipCount: Int = 24
        val _columnIndexOfLastPlayedMs: Int = 25
        val _columnIndexOfNotes: Int = 26
        val _columnIndexOfRelativePath: Int = 27
        val _columnIndexOfDisplayName: Int = 28
        val _columnIndexOfCoverPath: Int = 29
        val _columnIndexOfFolderCoverUri: Int = 30
        // No matching tracks gives an empty list.
        val _result: MutableList<TrackRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TrackRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpTrackNumber: Int
          _tmpTrackNumber = _stmt.getLong(_columnIndexOfTrackNumber).toInt()
          val _tmpDiscNumber: Int
          _tmpDiscNumber = _stmt.getLong(_columnIndexOfDiscNumber).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpGenre: String?
          if (_stmt.isNull(_columnIndexOfGenre)) {
            _tmpGenre = null
          } else {
            _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          }
          val _tmpComposer: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmpComposer = null
          } else {
            _tmpComposer = _stmt.getText(_columnIndexOfComposer)
          }
          val _tmpMime: String?
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime)
          }
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSizeBytes)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpUri: String
          _tmpUri = _stmt.getText(_columnIndexOfUri)
          val _tmpCodec: String?
          if (_stmt.isNull(_columnIndexOfCodec)) {
            _tmpCodec = null
          } else {
            _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          }
          val _tmpBitrateKbps: Int?
          if (_stmt.isNull(_columnIndexOfBitrateKbps)) {
            _tmpBitrateKbps = null
          } else {
            _tmpBitrateKbps = _stmt.getLong(_columnIndexOfBitrateKbps).toInt()
          }
          val _tmpSampleRateHz: Int?
          if (_stmt.isNull(_columnIndexOfSampleRateHz)) {
            _tmpSampleRateHz = null
          } else {
            _tmpSampleRateHz = _stmt.getLong(_columnIndexOfSampleRateHz).toInt()
          }
          val _tmpBitDepth: Int?
          if (_stmt.isNull(_columnIndexOfBitDepth)) {
            _tmpBitDepth = null
          } else {
            _tmpBitDepth = _stmt.getLong(_columnIndexOfBitDepth).toInt()
          }
          val _tmpChannels: Int?
          if (_stmt.isNull(_columnIndexOfChannels)) {
            _tmpChannels = null
          } else {
            _tmpChannels = _stmt.getLong(_columnIndexOfChannels).toInt()
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpSkipCount: Int
          _tmpSkipCount = _stmt.getLong(_columnIndexOfSkipCount).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedMs)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(_columnIndexOfLastPlayedMs)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          // Same positional TrackRow construction as the other track decoders.
          _item =
              TrackRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpAlbumId,_tmpAlbum,_tmpTrackNumber,_tmpDiscNumber,_tmpDurationMs,_tmpYear,_tmpGenre,_tmpComposer,_tmpMime,_tmpSizeBytes,_tmpDateAddedMs,_tmpUri,_tmpCodec,_tmpBitrateKbps,_tmpSampleRateHz,_tmpBitDepth,_tmpChannels,_tmpRating,_tmpFavorite,_tmpPlayCount,_tmpSkipCount,_tmpLastPlayedMs,_tmpNotes,_tmpRelativePath,_tmpDisplayName,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Emitted by createFlow for this run of the query.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable list of albums that have at least one present track in the given genre.
   */
  public override fun genreAlbums(genreKey: String): Flow<List<AlbumRow>> {
    // The IN subquery only chooses which albums appear; the aggregates still cover every present
    // track of those albums. An album with ten present tracks, two tagged rock, appears for "rock"
    // with trackCount 10. genreKey must be lowercase and trimmed, as in genreTracks. Ordering is
    // album sortKey, then id.
    val _sql: String = """
        |
        |    SELECT al.id AS id, al.title AS title, al.albumArtistId AS artistId, ar.name AS artist, al.year AS year,
        |           COUNT(t.id) AS trackCount, COALESCE(SUM(t.durationMs), 0) AS durationMs, MIN(t.dateAddedMs) AS dateAddedMs,
        |           (SELECT t2.uri FROM track t2 WHERE t2.albumId = al.id AND t2.missingSince IS NULL
        |            ORDER BY t2.discNumber, t2.trackNumber, t2.id LIMIT 1) AS artUri,
        |           COALESCE(au.rating, 0) AS rating, COALESCE(au.favorite, 0) AS favorite, au.notes AS notes,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(al.id AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM album al
        |    JOIN artist ar ON ar.id = al.albumArtistId
        |    JOIN track t ON t.albumId = al.id AND t.missingSince IS NULL
        |    LEFT JOIN album_user_data au ON au.albumId = al.id
        | WHERE al.id IN (SELECT DISTINCT albumId FROM track WHERE missingSince IS NULL AND LOWER(TRIM(genre)) = ?) GROUP BY al.id ORDER BY al.sortKey, al.id
        """.trimMargin()
    // Lists track because both the genre filter and the aggregates read it.
    return createFlow(__db, false, arrayOf("track", "album_match", "album", "artist",
        "album_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The genre key is the query's only argument, at index 1.
        var _argIndex: Int = 1
        // Bound as text and compared to LOWER(TRIM(genre)) inside the subquery.
        _stmt.bindText(_argIndex, genreKey)
        // Positions follow the AlbumRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfYear: Int = 4
        val _columnIndexOfTrackCount: Int = 5
        val _columnIndexOfDurationMs: Int = 6
        val _columnIndexOfDateAddedMs: Int = 7
        val _columnIndexOfArtUri: Int = 8
        val _columnIndexOfRating: Int = 9
        val _columnIndexOfFavorite: Int = 10
        val _columnIndexOfNotes: Int = 11
        val _columnIndexOfCoverPath: Int = 12
        val _columnIndexOfFolderCoverUri: Int = 13
        // Collects one AlbumRow per grouped album.
        val _result: MutableList<AlbumRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpArtUri: String?
          if (_stmt.isNull(_columnIndexOfArtUri)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(_columnIndexOfArtUri)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          // AlbumRow built positionally from the decoded columns.
          _item =
              AlbumRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpYear,_tmpTrackCount,_tmpDurationMs,_tmpDateAddedMs,_tmpArtUri,_tmpRating,_tmpFavorite,_tmpNotes,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable count of present tracks, re-emitted on every write to track.
   */
  public override fun trackCount(): Flow<Int> {
    // Tracks with missingSince set are excluded, so marking a track missing lowers the count.
    val _sql: String = "SELECT COUNT(*) FROM track WHERE missingSince IS NULL"
    return createFlow(__db, false, arrayOf("track")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) returns exactly one row even on an empty table, so this branch runs every time
        // and an empty table gives 0 through getLong.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as Long and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * Observes one track by id, emitting null when no row matches.
   */
  public override fun track(id: Long): Flow<TrackRow?> {
    // There is no missingSince filter, so a track marked missing is still returned. The inner
    // joins mean a track whose artist or album row is absent also comes back as null.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE t.id = ?
        """.trimMargin()
    // Re-runs after writes to any of the five tables, so this single-row Flow updates when, for
    // example, the track's rating changes.
    return createFlow(__db, false, arrayOf("album_match", "track", "artist", "album",
        "track_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The id is the only argument, bound at placeholder 1.
        var _argIndex: Int = 1
        // Bound as a 64-bit integer against t.id.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfAlbumId: Int = 4
        val _columnIndexOfAlbum: Int = 5
        val _columnIndexOfTrackNumber: Int = 6
        val _columnIndexOfDiscNumber: Int = 7
        val _columnIndexOfDurationMs: Int = 8
        val _columnIndexOfYear: Int = 9
        val _columnIndexOfGenre: Int = 10
        val _columnIndexOfComposer: Int = 11
        val _columnIndexOfMime: Int = 12
        val _columnIndexOfSizeBytes: Int = 13
        val _columnIndexOfDateAddedMs: Int = 14
        val _columnIndexOfUri: Int = 15
        val _columnIndexOfCodec: Int = 16
        val _columnIndexOfBitrateKbps: Int = 17
        val _columnIndexOfSampleRateHz: Int = 18
        val _columnIndexOfBitDepth: Int = 19
        val _columnIndexOfChannels: Int = 20
        val _columnIndexOfRating: Int = 21
        val _columnIndexOfFavorite: Int = 22
        val _columnIndexOfPlayCount: Int = 23
        val _columnIndexOfSkipCount: Int = 24
        val _columnIndexOfLastPlayedMs: Int = 25
        val _columnIndexOfNotes: Int = 26
        val _columnIndexOfRelativePath: Int = 27
        val _columnIndexOfDisplayName: Int = 28
        val _columnIndexOfCoverPath: Int = 29
        val _columnIndexOfFolderCoverUri: Int = 30
        // Nullable because the query may match nothing.
        val _result: TrackRow?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpTrackNumber: Int
          _tmpTrackNumber = _stmt.getLong(_columnIndexOfTrackNumber).toInt()
          val _tmpDiscNumber: Int
          _tmpDiscNumber = _stmt.getLong(_columnIndexOfDiscNumber).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpGenre: String?
          if (_stmt.isNull(_columnIndexOfGenre)) {
            _tmpGenre = null
          } else {
            _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          }
          val _tmpComposer: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmpComposer = null
          } else {
            _tmpComposer = _stmt.getText(_columnIndexOfComposer)
          }
          val _tmpMime: String?
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime)
          }
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSizeBytes)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpUri: String
          _tmpUri = _stmt.getText(_columnIndexOfUri)
          val _tmpCodec: String?
          if (_stmt.isNull(_columnIndexOfCodec)) {
            _tmpCodec = null
          } else {
            _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          }
          val _tmpBitrateKbps: Int?
          if (_stmt.isNull(_columnIndexOfBitrateKbps)) {
            _tmpBitrateKbps = null
          } else {
            _tmpBitrateKbps = _stmt.getLong(_columnIndexOfBitrateKbps).toInt()
          }
          val _tmpSampleRateHz: Int?
          if (_stmt.isNull(_columnIndexOfSampleRateHz)) {
            _tmpSampleRateHz = null
          } else {
            _tmpSampleRateHz = _stmt.getLong(_columnIndexOfSampleRateHz).toInt()
          }
          val _tmpBitDepth: Int?
          if (_stmt.isNull(_columnIndexOfBitDepth)) {
            _tmpBitDepth = null
          } else {
            _tmpBitDepth = _stmt.getLong(_columnIndexOfBitDepth).toInt()
          }
          val _tmpChannels: Int?
          if (_stmt.isNull(_columnIndexOfChannels)) {
            _tmpChannels = null
          } else {
            _tmpChannels = _stmt.getLong(_columnIndexOfChannels).toInt()
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpSkipCount: Int
          _tmpSkipCount = _stmt.getLong(_columnIndexOfSkipCount).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedMs)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(_columnIndexOfLastPlayedMs)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _result =
              TrackRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpAlbumId,_tmpAlbum,_tmpTrackNumber,_tmpDiscNumber,_tmpDurationMs,_tmpYear,_tmpGenre,_tmpComposer,_tmpMime,_tmpSizeBytes,_tmpDateAddedMs,_tmpUri,_tmpCodec,_tmpBitrateKbps,_tmpSampleRateHz,_tmpBitDepth,_tmpChannels,_tmpRating,_tmpFavorite,_tmpPlayCount,_tmpSkipCount,_tmpLastPlayedMs,_tmpNotes,_tmpRelativePath,_tmpDisplayName,_tmpCoverPath,_tmpFolderCoverUri)
        } else {
          // No matching row emits null rather than throwing.
          _result = null
        }
        _result
      } finally {
        // The statement is closed in every case.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot lookup of several tracks by id, returning only those found.
   */
  public override suspend fun tracksByIds(ids: List<Long>): List<TrackRow> {
    // The SQL is built per call because the number of placeholders depends on ids.size.
    val _stringBuilder: StringBuilder = StringBuilder()
    // The text ends at "IN (" so that the placeholders and the closing parenthesis can be appended
    // after it. Unlike most reads, there is no missingSince filter, so missing tracks are returned
    // as well.
    _stringBuilder.append("""
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE t.id IN (
        """.trimMargin())
    // The placeholder count equals the list size, one per id.
    val _inputSize: Int = ids.size
    // appendPlaceholders writes comma-separated question marks: three ids give "?,?,?", so the
    // clause reads IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    // Closes the IN list opened in the base SQL.
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Read-only and outside a transaction (true, false), suspending until a reader connection is
    // available.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered from 1, matching the order of ids.
        var _argIndex: Int = 1
        // Each id is bound at the next index: ids [4, 8, 15] bind 4 at 1, 8 at 2 and 15 at 3.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // Positions follow the shared TrackRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfAlbumId: Int = 4
        val _columnIndexOfAlbum: Int = 5
        val _columnIndexOfTrackNumber: Int = 6
        val _columnIndexOfDiscNumber: Int = 7
        val _columnIndexOfDurationMs: Int = 8
        val _columnIndexOfYear: Int = 9
        val _columnIndexOfGenre: Int = 10
        val _columnIndexOfComposer: Int = 11
        val _columnIndexOfMime: Int = 12
        val _columnIndexOfSizeBytes: Int = 13
        val _columnIndexOfDateAddedMs: Int = 14
        val _columnIndexOfUri: Int = 15
        val _columnIndexOfCodec: Int = 16
        val _columnIndexOfBitrateKbps: Int = 17
        val _columnIndexOfSampleRateHz: Int = 18
        val _columnIndexOfBitDepth: Int = 19
        val _columnIndexOfChannels: Int = 20
        val _columnIndexOfRating: Int = 21
        val _columnIndexOfFavorite: Int = 22
        val _columnIndexOfPlayCount: Int = 23
        val _columnIndexOfSkipCount: Int = 24
        val _columnIndexOfLastPlayedMs: Int = 25
        val _columnIndexOfNotes: Int = 26
        val _columnIndexOfRelativePath: Int = 27
        val _columnIndexOfDisplayName: Int = 28
        val _columnIndexOfCoverPath: Int = 29
        val _columnIndexOfFolderCoverUri: Int = 30
        // Rows come back in SQLite's order, not in the order of ids. An id with no row is simply
        // absent, and a duplicated id yields its track once, because IN tests membership.
        val _result: MutableList<TrackRow> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: TrackRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpTrackNumber: Int
          _tmpTrackNumber = _stmt.getLong(_columnIndexOfTrackNumber).toInt()
          val _tmpDiscNumber: Int
          _tmpDiscNumber = _stmt.getLong(_columnIndexOfDiscNumber).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpGenre: String?
          if (_stmt.isNull(_columnIndexOfGenre)) {
            _tmpGenre = null
          } else {
            _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          }
          val _tmpComposer: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmpComposer = null
          } else {
            _tmpComposer = _stmt.getText(_columnIndexOfComposer)
          }
          val _tmpMime: String?
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime)
          }
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSizeBytes)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpUri: String
          _tmpUri = _stmt.getText(_columnIndexOfUri)
          val _tmpCodec: String?
          if (_stmt.isNull(_columnIndexOfCodec)) {
            _tmpCodec = null
          } else {
            _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          }
          val _tmpBitrateKbps: Int?
          if (_stmt.isNull(_columnIndexOfBitrateKbps)) {
            _tmpBitrateKbps = null
          } else {
            _tmpBitrateKbps = _stmt.getLong(_columnIndexOfBitrateKbps).toInt()
          }
          val _tmpSampleRateHz: Int?
          if (_stmt.isNull(_columnIndexOfSampleRateHz)) {
            _tmpSampleRateHz = null
          } else {
            _tmpSampleRateHz = _stmt.getLong(_columnIndexOfSampleRateHz).toInt()
          }
          val _tmpBitDepth: Int?
          if (_stmt.isNull(_columnIndexOfBitDepth)) {
            _tmpBitDepth = null
          } else {
            _tmpBitDepth = _stmt.getLong(_columnIndexOfBitDepth).toInt()
          }
          val _tmpChannels: Int?
          if (_stmt.isNull(_columnIndexOfChannels)) {
            _tmpChannels = null
          } else {
            _tmpChannels = _stmt.getLong(_columnIndexOfChannels).toInt()
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpSkipCount: Int
          _tmpSkipCount = _stmt.getLong(_columnIndexOfSkipCount).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedMs)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(_columnIndexOfLastPlayedMs)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _item_1 =
              TrackRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpAlbumId,_tmpAlbum,_tmpTrackNumber,_tmpDiscNumber,_tmpDurationMs,_tmpYear,_tmpGenre,_tmpComposer,_tmpMime,_tmpSizeBytes,_tmpDateAddedMs,_tmpUri,_tmpCodec,_tmpBitrateKbps,_tmpSampleRateHz,_tmpBitDepth,_tmpChannels,_tmpRating,_tmpFavorite,_tmpPlayCount,_tmpSkipCount,_tmpLastPlayedMs,_tmpNotes,_tmpRelativePath,_tmpDisplayName,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item_1)
        }
        // Returned directly to the suspending caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable track list of one album, in playing order.
   */
  public override fun albumTracks(albumId: Long): Flow<List<TrackRow>> {
    // Only present tracks of the album are listed, ordered by disc, then track number, then track
    // sortKey.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE t.albumId = ? AND t.missingSince IS NULL ORDER BY t.discNumber, t.trackNumber, t.sortKey
        """.trimMargin()
    // Re-runs on writes to any joined table.
    return createFlow(__db, false, arrayOf("album_match", "track", "artist", "album",
        "track_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The album id is the only argument.
        var _argIndex: Int = 1
        // Bound against t.albumId.
        _stmt.bindLong(_argIndex, albumId)
        // Positions follow the shared TrackRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfAlbumId: Int = 4
        val _columnIndexOfAlbum: Int = 5
        val _columnIndexOfTrackNumber: Int = 6
        val _columnIndexOfDiscNumber: Int = 7
        val _columnIndexOfDurationMs: Int = 8
        val _columnIndexOfYear: Int = 9
        val _columnIndexOfGenre: Int = 10
        val _columnIndexOfComposer: Int = 11
        val _columnIndexOfMime: Int = 12
        val _columnIndexOfSizeBytes: Int = 13
        val _columnIndexOfDateAddedMs: Int = 14
        val _columnIndexOfUri: Int = 15
        val _columnIndexOfCodec: Int = 16
        val _columnIndexOfBitrateKbps: Int = 17
        val _columnIndexOfSampleRateHz: Int = 18
        val _columnIndexOfBitDepth: Int = 19
        val _columnIndexOfChannels: Int = 20
        val _columnIndexOfRating: Int = 21
        val _columnIndexOfFavorite: Int = 22
        val _columnIndexOfPlayCount: Int = 23
        val _columnIndexOfSkipCount: Int = 24
        val _columnIndexOfLastPlayedMs: Int = 25
        val _columnIndexOfNotes: Int = 26
        val _columnIndexOfRelativePath: Int = 27
        val _columnIndexOfDisplayName: Int = 28
        val _columnIndexOfCoverPath: Int = 29
        val _columnIndexOfFolderCoverUri: Int = 30
        // An unknown album, or one whose tracks are all missing, emits an empty list.
        val _result: MutableList<TrackRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TrackRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpTrackNumber: Int
          _tmpTrackNumber = _stmt.getLong(_columnIndexOfTrackNumber).toInt()
          val _tmpDiscNumber: Int
          _tmpDiscNumber = _stmt.getLong(_columnIndexOfDiscNumber).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpGenre: String?
          if (_stmt.isNull(_columnIndexOfGenre)) {
            _tmpGenre = null
          } else {
            _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          }
          val _tmpComposer: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmpComposer = null
          } else {
            _tmpComposer = _stmt.getText(_columnIndexOfComposer)
          }
          val _tmpMime: String?
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime)
          }
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSizeBytes)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpUri: String
          _tmpUri = _stmt.getText(_columnIndexOfUri)
          val _tmpCodec: String?
          if (_stmt.isNull(_columnIndexOfCodec)) {
            _tmpCodec = null
          } else {
            _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          }
          val _tmpBitrateKbps: Int?
          if (_stmt.isNull(_columnIndexOfBitrateKbps)) {
            _tmpBitrateKbps = null
          } else {
            _tmpBitrateKbps = _stmt.getLong(_columnIndexOfBitrateKbps).toInt()
          }
          val _tmpSampleRateHz: Int?
          if (_stmt.isNull(_columnIndexOfSampleRateHz)) {
            _tmpSampleRateHz = null
          } else {
            _tmpSampleRateHz = _stmt.getLong(_columnIndexOfSampleRateHz).toInt()
          }
          val _tmpBitDepth: Int?
          if (_stmt.isNull(_columnIndexOfBitDepth)) {
            _tmpBitDepth = null
          } else {
            _tmpBitDepth = _stmt.getLong(_columnIndexOfBitDepth).toInt()
          }
          val _tmpChannels: Int?
          if (_stmt.isNull(_columnIndexOfChannels)) {
            _tmpChannels = null
          } else {
            _tmpChannels = _stmt.getLong(_columnIndexOfChannels).toInt()
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpSkipCount: Int
          _tmpSkipCount = _stmt.getLong(_columnIndexOfSkipCount).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedMs)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(_columnIndexOfLastPlayedMs)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _item =
              TrackRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpAlbumId,_tmpAlbum,_tmpTrackNumber,_tmpDiscNumber,_tmpDurationMs,_tmpYear,_tmpGenre,_tmpComposer,_tmpMime,_tmpSizeBytes,_tmpDateAddedMs,_tmpUri,_tmpCodec,_tmpBitrateKbps,_tmpSampleRateHz,_tmpBitDepth,_tmpChannels,_tmpRating,_tmpFavorite,_tmpPlayCount,_tmpSkipCount,_tmpLastPlayedMs,_tmpNotes,_tmpRelativePath,_tmpDisplayName,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Emitted as the current album track list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable list of present tracks whose track artist is artistId, in album order.
   */
  public override fun artistTracks(artistId: Long): Flow<List<TrackRow>> {
    // Filters on t.artistId, the per-track artist, not on the album's albumArtistId. Ordering is
    // album sortKey, then disc, track number and track sortKey, so an artist's tracks from
    // different albums stay grouped by album.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE t.artistId = ? AND t.missingSince IS NULL ORDER BY al.sortKey, t.discNumber, t.trackNumber, t.sortKey
        """.trimMargin()
    // Re-runs on writes to any joined table.
    return createFlow(__db, false, arrayOf("album_match", "track", "artist", "album",
        "track_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The artist id is the only argument.
        var _argIndex: Int = 1
        // Bound against t.artistId.
        _stmt.bindLong(_argIndex, artistId)
        // Positions follow the shared TrackRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfAlbumId: Int = 4
        val _columnIndexOfAlbum: Int = 5
        val _columnIndexOfTrackNumber: Int = 6
        val _columnIndexOfDiscNumber: Int = 7
        val _columnIndexOfDurationMs: Int = 8
        val _columnIndexOfYear: Int = 9
        val _columnIndexOfGenre: Int = 10
        val _columnIndexOfComposer: Int = 11
        val _columnIndexOfMime: Int = 12
        val _columnIndexOfSizeBytes: Int = 13
        val _columnIndexOfDateAddedMs: Int = 14
        val _columnIndexOfUri: Int = 15
        val _columnIndexOfCodec: Int = 16
        val _columnIndexOfBitrateKbps: Int = 17
        val _columnIndexOfSampleRateHz: Int = 18
        val _columnIndexOfBitDepth: Int = 19
        val _columnIndexOfChannels: Int = 20
        val _columnIndexOfRating: Int = 21
        val _columnIndexOfFavorite: Int = 22
        val _columnIndexOfPlayCount: Int = 23
        val _columnIndexOfSkipCount: Int = 24
        val _columnIndexOfLastPlayedMs: Int = 25
        val _columnIndexOfNotes: Int = 26
        val _columnIndexOfRelativePath: Int = 27
        val _columnIndexOfDisplayName: Int = 28
        val _columnIndexOfCoverPath: Int = 29
        val _columnIndexOfFolderCoverUri: Int = 30
        // An artist with no present tracks gives an empty list.
        val _result: MutableList<TrackRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TrackRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpTrackNumber: Int
          _tmpTrackNumber = _stmt.getLong(_columnIndexOfTrackNumber).toInt()
          val _tmpDiscNumber: Int
          _tmpDiscNumber = _stmt.getLong(_columnIndexOfDiscNumber).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpGenre: String?
          if (_stmt.isNull(_columnIndexOfGenre)) {
            _tmpGenre = null
          } else {
            _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          }
          val _tmpComposer: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmpComposer = null
          } else {
            _tmpComposer = _stmt.getText(_columnIndexOfComposer)
          }
          val _tmpMime: String?
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime)
          }
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSizeBytes)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpUri: String
          _tmpUri = _stmt.getText(_columnIndexOfUri)
          val _tmpCodec: String?
          if (_stmt.isNull(_columnIndexOfCodec)) {
            _tmpCodec = null
          } else {
            _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          }
          val _tmpBitrateKbps: Int?
          if (_stmt.isNull(_columnIndexOfBitrateKbps)) {
            _tmpBitrateKbps = null
          } else {
            _tmpBitrateKbps = _stmt.getLong(_columnIndexOfBitrateKbps).toInt()
          }
          val _tmpSampleRateHz: Int?
          if (_stmt.isNull(_columnIndexOfSampleRateHz)) {
            _tmpSampleRateHz = null
          } else {
            _tmpSampleRateHz = _stmt.getLong(_columnIndexOfSampleRateHz).toInt()
          }
          val _tmpBitDepth: Int?
          if (_stmt.isNull(_columnIndexOfBitDepth)) {
            _tmpBitDepth = null
          } else {
            _tmpBitDepth = _stmt.getLong(_columnIndexOfBitDepth).toInt()
          }
          val _tmpChannels: Int?
          if (_stmt.isNull(_columnIndexOfChannels)) {
            _tmpChannels = null
          } else {
            _tmpChannels = _stmt.getLong(_columnIndexOfChannels).toInt()
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpSkipCount: Int
          _tmpSkipCount = _stmt.getLong(_columnIndexOfSkipCount).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedMs)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(_columnIndexOfLastPlayedMs)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _item =
              TrackRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpAlbumId,_tmpAlbum,_tmpTrackNumber,_tmpDiscNumber,_tmpDurationMs,_tmpYear,_tmpGenre,_tmpComposer,_tmpMime,_tmpSizeBytes,_tmpDateAddedMs,_tmpUri,_tmpCodec,_tmpBitrateKbps,_tmpSampleRateHz,_tmpBitDepth,_tmpChannels,_tmpRating,_tmpFavorite,_tmpPlayCount,_tmpSkipCount,_tmpLastPlayedMs,_tmpNotes,_tmpRelativePath,_tmpDisplayName,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Emitted as the current list for this artist.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable list of the limit most recently played present tracks.
   */
  public override fun recentlyPlayed(limit: Int): Flow<List<TrackRow>> {
    // Requiring u.lastPlayedMs IS NOT NULL also requires a user-data row, so never-played tracks
    // are excluded. Rows are newest-play first; with limit 20 the Flow emits at most the 20
    // latest. SQLite treats a negative LIMIT as no limit.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE u.lastPlayedMs IS NOT NULL AND t.missingSince IS NULL ORDER BY u.lastPlayedMs DESC LIMIT ?
        """.trimMargin()
    // A playback update to track_user_data re-runs this query and re-emits the list.
    return createFlow(__db, false, arrayOf("album_match", "track", "artist", "album",
        "track_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The limit is the only argument, at index 1.
        var _argIndex: Int = 1
        // Int widened to Long for binding; no value is lost.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Positions follow the shared TrackRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfAlbumId: Int = 4
        val _columnIndexOfAlbum: Int = 5
        val _columnIndexOfTrackNumber: Int = 6
        val _columnIndexOfDiscNumber: Int = 7
        val _columnIndexOfDurationMs: Int = 8
        val _columnIndexOfYear: Int = 9
        val _columnIndexOfGenre: Int = 10
        val _columnIndexOfComposer: Int = 11
        val _columnIndexOfMime: Int = 12
        val _columnIndexOfSizeBytes: Int = 13
        val _columnIndexOfDateAddedMs: Int = 14
        val _columnIndexOfUri: Int = 15
        val _columnIndexOfCodec: Int = 16
        val _columnIndexOfBitrateKbps: Int = 17
        val _columnIndexOfSampleRateHz: Int = 18
        val _columnIndexOfBitDepth: Int = 19
        val _columnIndexOfChannels: Int = 20
        val _columnIndexOfRating: Int = 21
        val _columnIndexOfFavorite: Int = 22
        val _columnIndexOfPlayCount: Int = 23
        val _columnIndexOfSkipCount: Int = 24
        val _columnIndexOfLastPlayedMs: Int = 25
        val _columnIndexOfNotes: Int = 26
        val _columnIndexOfRelativePath: Int = 27
        val _columnIndexOfDisplayName: Int = 28
        val _columnIndexOfCoverPath: Int = 29
        val _columnIndexOfFolderCoverUri: Int = 30
        // Holds at most limit rows.
        val _result: MutableList<TrackRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TrackRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpTrackNumber: Int
          _tmpTrackNumber = _stmt.getLong(_columnIndexOfTrackNumber).toInt()
          val _tmpDiscNumber: Int
          _tmpDiscNumber = _stmt.getLong(_columnIndexOfDiscNumber).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpGenre: String?
          if (_stmt.isNull(_columnIndexOfGenre)) {
            _tmpGenre = null
          } else {
            _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          }
          val _tmpComposer: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmpComposer = null
          } else {
            _tmpComposer = _stmt.getText(_columnIndexOfComposer)
          }
          val _tmpMime: String?
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime)
          }
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSizeBytes)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpUri: String
          _tmpUri = _stmt.getText(_columnIndexOfUri)
          val _tmpCodec: String?
          if (_stmt.isNull(_columnIndexOfCodec)) {
            _tmpCodec = null
          } else {
            _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          }
          val _tmpBitrateKbps: Int?
          if (_stmt.isNull(_columnIndexOfBitrateKbps)) {
            _tmpBitrateKbps = null
          } else {
            _tmpBitrateKbps = _stmt.getLong(_columnIndexOfBitrateKbps).toInt()
          }
          val _tmpSampleRateHz: Int?
          if (_stmt.isNull(_columnIndexOfSampleRateHz)) {
            _tmpSampleRateHz = null
          } else {
            _tmpSampleRateHz = _stmt.getLong(_columnIndexOfSampleRateHz).toInt()
          }
          val _tmpBitDepth: Int?
          if (_stmt.isNull(_columnIndexOfBitDepth)) {
            _tmpBitDepth = null
          } else {
            _tmpBitDepth = _stmt.getLong(_columnIndexOfBitDepth).toInt()
          }
          val _tmpChannels: Int?
          if (_stmt.isNull(_columnIndexOfChannels)) {
            _tmpChannels = null
          } else {
            _tmpChannels = _stmt.getLong(_columnIndexOfChannels).toInt()
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpSkipCount: Int
          _tmpSkipCount = _stmt.getLong(_columnIndexOfSkipCount).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedMs)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(_columnIndexOfLastPlayedMs)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _item =
              TrackRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpAlbumId,_tmpAlbum,_tmpTrackNumber,_tmpDiscNumber,_tmpDurationMs,_tmpYear,_tmpGenre,_tmpComposer,_tmpMime,_tmpSizeBytes,_tmpDateAddedMs,_tmpUri,_tmpCodec,_tmpBitrateKbps,_tmpSampleRateHz,_tmpBitDepth,_tmpChannels,_tmpRating,_tmpFavorite,_tmpPlayCount,_tmpSkipCount,_tmpLastPlayedMs,_tmpNotes,_tmpRelativePath,_tmpDisplayName,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Emitted as the current recently played list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable list of at most limit favourite present tracks, most recently updated first.
   */
  public override fun favorites(limit: Int): Flow<List<TrackRow>> {
    // Same filter and order as allFavorites plus LIMIT; because the order is u.updatedAtMs DESC,
    // editing any field of a favourite's user data moves it to the front and can push another out
    // of the limit.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE u.favorite = 1 AND t.missingSince IS NULL ORDER BY u.updatedAtMs DESC LIMIT ?
        """.trimMargin()
    // Re-runs on writes to any of the five tables.
    return createFlow(__db, false, arrayOf("album_match", "track", "artist", "album",
        "track_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The limit is the only argument.
        var _argIndex: Int = 1
        // Bound as a 64-bit integer for the LIMIT clause.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Positions follow the shared TrackRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfAlbumId: Int = 4
        val _columnIndexOfAlbum: Int = 5
        val _columnIndexOfTrackNumber: Int = 6
        val _columnIndexOfDiscNumber: Int = 7
        val _columnIndexOfDurationMs: Int = 8
        val _columnIndexOfYear: Int = 9
        val _columnIndexOfGenre: Int = 10
        val _columnIndexOfComposer: Int = 11
        val _columnIndexOfMime: Int = 12
        val _columnIndexOfSizeBytes: Int = 13
        val _columnIndexOfDateAddedMs: Int = 14
        val _columnIndexOfUri: Int = 15
        val _columnIndexOfCodec: Int = 16
        val _columnIndexOfBitrateKbps: Int = 17
        val _columnIndexOfSampleRateHz: Int = 18
        val _columnIndexOfBitDepth: Int = 19
        val _columnIndexOfChannels: Int = 20
        val _columnIndexOfRating: Int = 21
        val _columnIndexOfFavorite: Int = 22
        val _columnIndexOfPlayCount: Int = 23
        val _columnIndexOfSkipCount: Int = 24
        val _columnIndexOfLastPlayedMs: Int = 25
        val _columnIndexOfNotes: Int = 26
        val _columnIndexOfRelativePath: Int = 27
        val _columnIndexOfDisplayName: Int = 28
        val _columnIndexOfCoverPath: Int = 29
        val _columnIndexOfFolderCoverUri: Int = 30
        // Holds up to limit rows.
        val _result: MutableList<TrackRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TrackRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpTrackNumber: Int
          _tmpTrackNumber = _stmt.getLong(_columnIndexOfTrackNumber).toInt()
          val _tmpDiscNumber: Int
          _tmpDiscNumber = _stmt.getLong(_columnIndexOfDiscNumber).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpGenre: String?
          if (_stmt.isNull(_columnIndexOfGenre)) {
            _tmpGenre = null
          } else {
            _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          }
          val _tmpComposer: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmpComposer = null
          } else {
            _tmpComposer = _stmt.getText(_columnIndexOfComposer)
          }
          val _tmpMime: String?
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime)
          }
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSizeBytes)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpUri: String
          _tmpUri = _stmt.getText(_columnIndexOfUri)
          val _tmpCodec: String?
          if (_stmt.isNull(_columnIndexOfCodec)) {
            _tmpCodec = null
          } else {
            _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          }
          val _tmpBitrateKbps: Int?
          if (_stmt.isNull(_columnIndexOfBitrateKbps)) {
            _tmpBitrateKbps = null
          } else {
            _tmpBitrateKbps = _stmt.getLong(_columnIndexOfBitrateKbps).toInt()
          }
          val _tmpSampleRateHz: Int?
          if (_stmt.isNull(_columnIndexOfSampleRateHz)) {
            _tmpSampleRateHz = null
          } else {
            _tmpSampleRateHz = _stmt.getLong(_columnIndexOfSampleRateHz).toInt()
          }
          val _tmpBitDepth: Int?
          if (_stmt.isNull(_columnIndexOfBitDepth)) {
            _tmpBitDepth = null
          } else {
            _tmpBitDepth = _stmt.getLong(_columnIndexOfBitDepth).toInt()
          }
          val _tmpChannels: Int?
          if (_stmt.isNull(_columnIndexOfChannels)) {
            _tmpChannels = null
          } else {
            _tmpChannels = _stmt.getLong(_columnIndexOfChannels).toInt()
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpSkipCount: Int
          _tmpSkipCount = _stmt.getLong(_columnIndexOfSkipCount).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedMs)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(_columnIndexOfLastPlayedMs)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _item =
              TrackRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpAlbumId,_tmpAlbum,_tmpTrackNumber,_tmpDiscNumber,_tmpDurationMs,_tmpYear,_tmpGenre,_tmpComposer,_tmpMime,_tmpSizeBytes,_tmpDateAddedMs,_tmpUri,_tmpCodec,_tmpBitrateKbps,_tmpSampleRateHz,_tmpBitDepth,_tmpChannels,_tmpRating,_tmpFavorite,_tmpPlayCount,_tmpSkipCount,_tmpLastPlayedMs,_tmpNotes,_tmpRelativePath,_tmpDisplayName,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Emitted as the current favourites list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable list of every album with at least one present track, in album sort order.
   */
  public override fun albums(): Flow<List<AlbumRow>> {
    // Uses the shared AlbumRow select with no WHERE clause, so every album that still has a
    // present track appears once per GROUP BY al.id, ordered by sortKey with id as a tie-break.
    val _sql: String = """
        |
        |    SELECT al.id AS id, al.title AS title, al.albumArtistId AS artistId, ar.name AS artist, al.year AS year,
        |           COUNT(t.id) AS trackCount, COALESCE(SUM(t.durationMs), 0) AS durationMs, MIN(t.dateAddedMs) AS dateAddedMs,
        |           (SELECT t2.uri FROM track t2 WHERE t2.albumId = al.id AND t2.missingSince IS NULL
        |            ORDER BY t2.discNumber, t2.trackNumber, t2.id LIMIT 1) AS artUri,
        |           COALESCE(au.rating, 0) AS rating, COALESCE(au.favorite, 0) AS favorite, au.notes AS notes,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(al.id AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM album al
        |    JOIN artist ar ON ar.id = al.albumArtistId
        |    JOIN track t ON t.albumId = al.id AND t.missingSince IS NULL
        |    LEFT JOIN album_user_data au ON au.albumId = al.id
        | GROUP BY al.id ORDER BY al.sortKey, al.id
        """.trimMargin()
    // Writes to track, album, artist, album_user_data or album_match re-run the full album list.
    return createFlow(__db, false, arrayOf("track", "album_match", "album", "artist",
        "album_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions follow the AlbumRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfYear: Int = 4
        val _columnIndexOfTrackCount: Int = 5
        val _columnIndexOfDurationMs: Int = 6
        val _columnIndexOfDateAddedMs: Int = 7
        val _columnIndexOfArtUri: Int = 8
        val _columnIndexOfRating: Int = 9
        val _columnIndexOfFavorite: Int = 10
        val _columnIndexOfNotes: Int = 11
        val _columnIndexOfCoverPath: Int = 12
        val _columnIndexOfFolderCoverUri: Int = 13
        // A library with no present tracks gives an empty list, since the inner join leaves no
        // groups.
        val _result: MutableList<AlbumRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpArtUri: String?
          if (_stmt.isNull(_columnIndexOfArtUri)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(_columnIndexOfArtUri)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _item =
              AlbumRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpYear,_tmpTrackCount,_tmpDurationMs,_tmpDateAddedMs,_tmpArtUri,_tmpRating,_tmpFavorite,_tmpNotes,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Emitted as the complete album list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable list of the limit albums whose earliest present track was added most recently.
   */
  public override fun recentlyAddedAlbums(limit: Int): Flow<List<AlbumRow>> {
    // An album's date is MIN(t.dateAddedMs), the first of its present tracks to be added, so
    // adding a new track to an old album does not move it forward. Albums added in the same
    // millisecond are ordered by ascending id.
    val _sql: String = """
        |
        |    SELECT al.id AS id, al.title AS title, al.albumArtistId AS artistId, ar.name AS artist, al.year AS year,
        |           COUNT(t.id) AS trackCount, COALESCE(SUM(t.durationMs), 0) AS durationMs, MIN(t.dateAddedMs) AS dateAddedMs,
        |           (SELECT t2.uri FROM track t2 WHERE t2.albumId = al.id AND t2.missingSince IS NULL
        |            ORDER BY t2.discNumber, t2.trackNumber, t2.id LIMIT 1) AS artUri,
        |           COALESCE(au.rating, 0) AS rating, COALESCE(au.favorite, 0) AS favorite, au.notes AS notes,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(al.id AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM album al
        |    JOIN artist ar ON ar.id = al.albumArtistId
        |    JOIN track t ON t.albumId = al.id AND t.missingSince IS NULL
        |    LEFT JOIN album_user_data au ON au.albumId = al.id
        | GROUP BY al.id ORDER BY MIN(t.dateAddedMs) DESC, al.id LIMIT ?
        """.trimMargin()
    // Re-runs on writes to any table the query reads.
    return createFlow(__db, false, arrayOf("track", "album_match", "album", "artist",
        "album_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The limit is the only argument.
        var _argIndex: Int = 1
        // Bound into the LIMIT clause.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Positions follow the AlbumRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfYear: Int = 4
        val _columnIndexOfTrackCount: Int = 5
        val _columnIndexOfDurationMs: Int = 6
        val _columnIndexOfDateAddedMs: Int = 7
        val _columnIndexOfArtUri: Int = 8
        val _columnIndexOfRating: Int = 9
        val _columnIndexOfFavorite: Int = 10
        val _columnIndexOfNotes: Int = 11
        val _columnIndexOfCoverPath: Int = 12
        val _columnIndexOfFolderCoverUri: Int = 13
        // Holds at most limit albums.
        val _result: MutableList<AlbumRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpArtUri: String?
          if (_stmt.isNull(_columnIndexOfArtUri)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(_columnIndexOfArtUri)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _item =
              AlbumRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpYear,_tmpTrackCount,_tmpDurationMs,_tmpDateAddedMs,_tmpArtUri,_tmpRating,_tmpFavorite,_tmpNotes,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Emitted as the current recently added list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes one album with its aggregates, emitting null when it has no present tracks.
   */
  public override fun album(id: Long): Flow<AlbumRow?> {
    // If the album exists but all of its tracks are missing, the inner join leaves no rows for
    // GROUP BY, so no group is produced and the Flow emits null.
    val _sql: String = """
        |
        |    SELECT al.id AS id, al.title AS title, al.albumArtistId AS artistId, ar.name AS artist, al.year AS year,
        |           COUNT(t.id) AS trackCount, COALESCE(SUM(t.durationMs), 0) AS durationMs, MIN(t.dateAddedMs) AS dateAddedMs,
        |           (SELECT t2.uri FROM track t2 WHERE t2.albumId = al.id AND t2.missingSince IS NULL
        |            ORDER BY t2.discNumber, t2.trackNumber, t2.id LIMIT 1) AS artUri,
        |           COALESCE(au.rating, 0) AS rating, COALESCE(au.favorite, 0) AS favorite, au.notes AS notes,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(al.id AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM album al
        |    JOIN artist ar ON ar.id = al.albumArtistId
        |    JOIN track t ON t.albumId = al.id AND t.missingSince IS NULL
        |    LEFT JOIN album_user_data au ON au.albumId = al.id
        | WHERE al.id = ? GROUP BY al.id
        """.trimMargin()
    // Re-runs on writes to any table the query reads.
    return createFlow(__db, false, arrayOf("track", "album_match", "album", "artist",
        "album_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The album id is the only argument.
        var _argIndex: Int = 1
        // Bound against al.id.
        _stmt.bindLong(_argIndex, id)
        // Positions follow the AlbumRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfYear: Int = 4
        val _columnIndexOfTrackCount: Int = 5
        val _columnIndexOfDurationMs: Int = 6
        val _columnIndexOfDateAddedMs: Int = 7
        val _columnIndexOfArtUri: Int = 8
        val _columnIndexOfRating: Int = 9
        val _columnIndexOfFavorite: Int = 10
        val _columnIndexOfNotes: Int = 11
        val _columnIndexOfCoverPath: Int = 12
        val _columnIndexOfFolderCoverUri: Int = 13
        // Nullable because the query may produce no group.
        val _result: AlbumRow?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpArtUri: String?
          if (_stmt.isNull(_columnIndexOfArtUri)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(_columnIndexOfArtUri)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _result =
              AlbumRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpYear,_tmpTrackCount,_tmpDurationMs,_tmpDateAddedMs,_tmpArtUri,_tmpRating,_tmpFavorite,_tmpNotes,_tmpCoverPath,_tmpFolderCoverUri)
        } else {
          // Unknown album, or one with only missing tracks, gives null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable list of albums on which the artist has at least one present track.
   */
  public override fun artistAlbums(artistId: Long): Flow<List<AlbumRow>> {
    // The IN subquery selects albums by track artist, so a guest appearance on another artist's
    // album lists that album, yet the aggregates count every present track of it, not only this
    // artist's. Ordering is al.year then al.sortKey; SQLite sorts NULL first in ascending order,
    // so albums with no year come before dated ones.
    val _sql: String = """
        |
        |    SELECT al.id AS id, al.title AS title, al.albumArtistId AS artistId, ar.name AS artist, al.year AS year,
        |           COUNT(t.id) AS trackCount, COALESCE(SUM(t.durationMs), 0) AS durationMs, MIN(t.dateAddedMs) AS dateAddedMs,
        |           (SELECT t2.uri FROM track t2 WHERE t2.albumId = al.id AND t2.missingSince IS NULL
        |            ORDER BY t2.discNumber, t2.trackNumber, t2.id LIMIT 1) AS artUri,
        |           COALESCE(au.rating, 0) AS rating, COALESCE(au.favorite, 0) AS favorite, au.notes AS notes,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(al.id AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM album al
        |    JOIN artist ar ON ar.id = al.albumArtistId
        |    JOIN track t ON t.albumId = al.id AND t.missingSince IS NULL
        |    LEFT JOIN album_user_data au ON au.albumId = al.id
        | WHERE al.id IN (SELECT DISTINCT albumId FROM track WHERE artistId = ? AND missingSince IS NULL) GROUP BY al.id ORDER BY al.year, al.sortKey
        """.trimMargin()
    // Re-runs on writes to any table the query reads.
    return createFlow(__db, false, arrayOf("track", "album_match", "album", "artist",
        "album_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The artist id is the only argument.
        var _argIndex: Int = 1
        // Bound inside the IN subquery.
        _stmt.bindLong(_argIndex, artistId)
        // Positions follow the AlbumRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfYear: Int = 4
        val _columnIndexOfTrackCount: Int = 5
        val _columnIndexOfDurationMs: Int = 6
        val _columnIndexOfDateAddedMs: Int = 7
        val _columnIndexOfArtUri: Int = 8
        val _columnIndexOfRating: Int = 9
        val _columnIndexOfFavorite: Int = 10
        val _columnIndexOfNotes: Int = 11
        val _columnIndexOfCoverPath: Int = 12
        val _columnIndexOfFolderCoverUri: Int = 13
        // An artist with no present tracks gives an empty list.
        val _result: MutableList<AlbumRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpArtUri: String?
          if (_stmt.isNull(_columnIndexOfArtUri)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(_columnIndexOfArtUri)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _item =
              AlbumRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpYear,_tmpTrackCount,_tmpDurationMs,_tmpDateAddedMs,_tmpArtUri,_tmpRating,_tmpFavorite,_tmpNotes,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Emitted as the current album list for the artist.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable list of artists with at least one present track, with counts and a representative
   * cover.
   */
  public override fun artists(): Flow<List<ArtistRow>> {
    // The representative album is the artist's present track with the lowest albumId, then lowest
    // disc and track number; ordering is by numeric album id, not by album sort key. artUri,
    // folderCoverUri and coverPath all derive from that same ordering, so they describe one album.
    // An artist with tracks on albums 5 and 9 takes its art from album 5. albumCount counts
    // distinct albums and trackCount counts tracks.
    val _sql: String = """
        |
        |    SELECT ar.id AS id, ar.name AS name, COUNT(DISTINCT t.albumId) AS albumCount, COUNT(t.id) AS trackCount,
        |           (SELECT t2.uri FROM track t2 WHERE t2.artistId = ar.id AND t2.missingSince IS NULL
        |            ORDER BY t2.albumId, t2.discNumber, t2.trackNumber LIMIT 1) AS artUri,
        |           (SELECT al2.folderCoverUri FROM album al2 WHERE al2.id = (SELECT t3.albumId FROM track t3 WHERE t3.artistId = ar.id AND t3.missingSince IS NULL
        |                ORDER BY t3.albumId, t3.discNumber, t3.trackNumber LIMIT 1)) AS folderCoverUri,
        |           (SELECT m.coverArtLocalPath FROM album_match m
        |            WHERE m.albumId = CAST((SELECT t3.albumId FROM track t3 WHERE t3.artistId = ar.id AND t3.missingSince IS NULL
        |                ORDER BY t3.albumId, t3.discNumber, t3.trackNumber LIMIT 1) AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath
        |    FROM artist ar
        |    JOIN track t ON t.artistId = ar.id AND t.missingSince IS NULL
        | GROUP BY ar.id ORDER BY ar.sortKey, ar.id
        """.trimMargin()
    // album and album_match are listed because the cover subqueries read them, so a new folder
    // cover re-emits the artist list.
    return createFlow(__db, false, arrayOf("track", "album", "album_match", "artist")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are read by position: id, name, the two counts, then the three cover fields.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfAlbumCount: Int = 2
        val _columnIndexOfTrackCount: Int = 3
        val _columnIndexOfArtUri: Int = 4
        val _columnIndexOfFolderCoverUri: Int = 5
        val _columnIndexOfCoverPath: Int = 6
        // Artists whose tracks are all missing are absent from the list.
        val _result: MutableList<ArtistRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: ArtistRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumCount: Int
          // Narrowed from the 64-bit COUNT result.
          _tmpAlbumCount = _stmt.getLong(_columnIndexOfAlbumCount).toInt()
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          // The three cover fields are each nullable and decoded independently.
          val _tmpArtUri: String?
          if (_stmt.isNull(_columnIndexOfArtUri)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(_columnIndexOfArtUri)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          // ArtistRow built positionally; the three nullable strings share a type, so their order
          // matters.
          _item =
              ArtistRow(_tmpId,_tmpName,_tmpAlbumCount,_tmpTrackCount,_tmpArtUri,_tmpFolderCoverUri,_tmpCoverPath)
          _result.add(_item)
        }
        // Emitted as the current artist list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes one artist with counts and cover, emitting null when it has no present tracks.
   */
  public override fun artist(id: Long): Flow<ArtistRow?> {
    // Same columns as artists() restricted to one id; the inner join to present tracks means an
    // artist whose tracks are all missing yields no group and therefore null.
    val _sql: String = """
        |
        |    SELECT ar.id AS id, ar.name AS name, COUNT(DISTINCT t.albumId) AS albumCount, COUNT(t.id) AS trackCount,
        |           (SELECT t2.uri FROM track t2 WHERE t2.artistId = ar.id AND t2.missingSince IS NULL
        |            ORDER BY t2.albumId, t2.discNumber, t2.trackNumber LIMIT 1) AS artUri,
        |           (SELECT al2.folderCoverUri FROM album al2 WHERE al2.id = (SELECT t3.albumId FROM track t3 WHERE t3.artistId = ar.id AND t3.missingSince IS NULL
        |                ORDER BY t3.albumId, t3.discNumber, t3.trackNumber LIMIT 1)) AS folderCoverUri,
        |           (SELECT m.coverArtLocalPath FROM album_match m
        |            WHERE m.albumId = CAST((SELECT t3.albumId FROM track t3 WHERE t3.artistId = ar.id AND t3.missingSince IS NULL
        |                ORDER BY t3.albumId, t3.discNumber, t3.trackNumber LIMIT 1) AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath
        |    FROM artist ar
        |    JOIN track t ON t.artistId = ar.id AND t.missingSince IS NULL
        | WHERE ar.id = ? GROUP BY ar.id
        """.trimMargin()
    // Re-runs on writes to any table the query reads.
    return createFlow(__db, false, arrayOf("track", "album", "album_match", "artist")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The artist id is the only argument.
        var _argIndex: Int = 1
        // Bound against ar.id.
        _stmt.bindLong(_argIndex, id)
        // Positions match the artists() select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfAlbumCount: Int = 2
        val _columnIndexOfTrackCount: Int = 3
        val _columnIndexOfArtUri: Int = 4
        val _columnIndexOfFolderCoverUri: Int = 5
        val _columnIndexOfCoverPath: Int = 6
        // Nullable because the artist may have no group.
        val _result: ArtistRow?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumCount: Int
          _tmpAlbumCount = _stmt.getLong(_columnIndexOfAlbumCount).toInt()
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          val _tmpArtUri: String?
          if (_stmt.isNull(_columnIndexOfArtUri)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(_columnIndexOfArtUri)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          _result =
              ArtistRow(_tmpId,_tmpName,_tmpAlbumCount,_tmpTrackCount,_tmpArtUri,_tmpFolderCoverUri,_tmpCoverPath)
        } else {
          // Unknown artist, or one with only missing tracks, gives null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable search over present tracks by their searchKey, limited to limit rows.
   */
  public override fun searchTracks(pattern: String, limit: Int): Flow<List<TrackRow>> {
    // pattern goes straight into LIKE with backslash as the escape character, so the caller
    // supplies any wildcards: "%love%" matches any searchKey containing love, and "%100\%%"
    // matches a literal "100%". SQLite LIKE ignores ASCII case by default. Results are ordered by
    // sortKey then id.
    val _sql: String = """
        |
        |    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
        |           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
        |           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
        |           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
        |           t.bitDepth AS bitDepth, t.channels AS channels,
        |           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
        |           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
        |           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM track t
        |    JOIN artist ar ON ar.id = t.artistId
        |    JOIN album al ON al.id = t.albumId
        |    LEFT JOIN track_user_data u ON u.trackId = t.id
        | WHERE t.missingSince IS NULL AND t.searchKey LIKE ? ESCAPE '\' ORDER BY t.sortKey, t.id LIMIT ?
        """.trimMargin()
    // Keeps re-running while collected, so results refresh as the library changes during a search.
    return createFlow(__db, false, arrayOf("album_match", "track", "artist", "album",
        "track_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The pattern fills the first placeholder, inside the LIKE.
        var _argIndex: Int = 1
        // Bound as text exactly as given; no escaping is added here.
        _stmt.bindText(_argIndex, pattern)
        // The limit fills the second placeholder.
        _argIndex = 2
        // Bound into the LIMIT clause.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Positions follow the shared TrackRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfAlbumId: Int = 4
        val _columnIndexOfAlbum: Int = 5
        val _columnIndexOfTrackNumber: Int = 6
        val _columnIndexOfDiscNumber: Int = 7
        val _columnIndexOfDurationMs: Int = 8
        val _columnIndexOfYear: Int = 9
        val _columnIndexOfGenre: Int = 10
        val _columnIndexOfComposer: Int = 11
        val _columnIndexOfMime: Int = 12
        val _columnIndexOfSizeBytes: Int = 13
        val _columnIndexOfDateAddedMs: Int = 14
        val _columnIndexOfUri: Int = 15
        val _columnIndexOfCodec: Int = 16
        val _columnIndexOfBitrateKbps: Int = 17
        val _columnIndexOfSampleRateHz: Int = 18
        val _columnIndexOfBitDepth: Int = 19
        val _columnIndexOfChannels: Int = 20
        val _columnIndexOfRating: Int = 21
        val _columnIndexOfFavorite: Int = 22
        val _columnIndexOfPlayCount: Int = 23
        val _columnIndexOfSkipCount: Int = 24
        val _columnIndexOfLastPlayedMs: Int = 25
        val _columnIndexOfNotes: Int = 26
        val _columnIndexOfRelativePath: Int = 27
        val _columnIndexOfDisplayName: Int = 28
        val _columnIndexOfCoverPath: Int = 29
        val _columnIndexOfFolderCoverUri: Int = 30
        // No match gives an empty list.
        val _result: MutableList<TrackRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TrackRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
          val _tmpAlbum: String
          _tmpAlbum = _stmt.getText(_columnIndexOfAlbum)
          val _tmpTrackNumber: Int
          _tmpTrackNumber = _stmt.getLong(_columnIndexOfTrackNumber).toInt()
          val _tmpDiscNumber: Int
          _tmpDiscNumber = _stmt.getLong(_columnIndexOfDiscNumber).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpGenre: String?
          if (_stmt.isNull(_columnIndexOfGenre)) {
            _tmpGenre = null
          } else {
            _tmpGenre = _stmt.getText(_columnIndexOfGenre)
          }
          val _tmpComposer: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmpComposer = null
          } else {
            _tmpComposer = _stmt.getText(_columnIndexOfComposer)
          }
          val _tmpMime: String?
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime)
          }
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSizeBytes)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          }
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpUri: String
          _tmpUri = _stmt.getText(_columnIndexOfUri)
          val _tmpCodec: String?
          if (_stmt.isNull(_columnIndexOfCodec)) {
            _tmpCodec = null
          } else {
            _tmpCodec = _stmt.getText(_columnIndexOfCodec)
          }
          val _tmpBitrateKbps: Int?
          if (_stmt.isNull(_columnIndexOfBitrateKbps)) {
            _tmpBitrateKbps = null
          } else {
            _tmpBitrateKbps = _stmt.getLong(_columnIndexOfBitrateKbps).toInt()
          }
          val _tmpSampleRateHz: Int?
          if (_stmt.isNull(_columnIndexOfSampleRateHz)) {
            _tmpSampleRateHz = null
          } else {
            _tmpSampleRateHz = _stmt.getLong(_columnIndexOfSampleRateHz).toInt()
          }
          val _tmpBitDepth: Int?
          if (_stmt.isNull(_columnIndexOfBitDepth)) {
            _tmpBitDepth = null
          } else {
            _tmpBitDepth = _stmt.getLong(_columnIndexOfBitDepth).toInt()
          }
          val _tmpChannels: Int?
          if (_stmt.isNull(_columnIndexOfChannels)) {
            _tmpChannels = null
          } else {
            _tmpChannels = _stmt.getLong(_columnIndexOfChannels).toInt()
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpSkipCount: Int
          _tmpSkipCount = _stmt.getLong(_columnIndexOfSkipCount).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedMs)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(_columnIndexOfLastPlayedMs)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpRelativePath: String?
          if (_stmt.isNull(_columnIndexOfRelativePath)) {
            _tmpRelativePath = null
          } else {
            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _item =
              TrackRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpAlbumId,_tmpAlbum,_tmpTrackNumber,_tmpDiscNumber,_tmpDurationMs,_tmpYear,_tmpGenre,_tmpComposer,_tmpMime,_tmpSizeBytes,_tmpDateAddedMs,_tmpUri,_tmpCodec,_tmpBitrateKbps,_tmpSampleRateHz,_tmpBitDepth,_tmpChannels,_tmpRating,_tmpFavorite,_tmpPlayCount,_tmpSkipCount,_tmpLastPlayedMs,_tmpNotes,_tmpRelativePath,_tmpDisplayName,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Emitted as the current search results.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable search over albums by title key or album-artist name key.
   */
  public override fun searchAlbums(pattern: String, limit: Int): Flow<List<AlbumRow>> {
    // The same pattern is tested against al.titleKey and ar.nameKey, where ar is the album's
    // albumArtistId artist, so searching an artist name returns that artist's albums. Each album
    // appears once because of GROUP BY, ordered by sortKey then id, capped by the final LIMIT.
    val _sql: String = """
        |
        |    SELECT al.id AS id, al.title AS title, al.albumArtistId AS artistId, ar.name AS artist, al.year AS year,
        |           COUNT(t.id) AS trackCount, COALESCE(SUM(t.durationMs), 0) AS durationMs, MIN(t.dateAddedMs) AS dateAddedMs,
        |           (SELECT t2.uri FROM track t2 WHERE t2.albumId = al.id AND t2.missingSince IS NULL
        |            ORDER BY t2.discNumber, t2.trackNumber, t2.id LIMIT 1) AS artUri,
        |           COALESCE(au.rating, 0) AS rating, COALESCE(au.favorite, 0) AS favorite, au.notes AS notes,
        |           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(al.id AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
        |           al.folderCoverUri AS folderCoverUri
        |
        |    FROM album al
        |    JOIN artist ar ON ar.id = al.albumArtistId
        |    JOIN track t ON t.albumId = al.id AND t.missingSince IS NULL
        |    LEFT JOIN album_user_data au ON au.albumId = al.id
        | WHERE (al.titleKey LIKE ? ESCAPE '\' OR ar.nameKey LIKE ? ESCAPE '\') GROUP BY al.id ORDER BY al.sortKey, al.id LIMIT ?
        """.trimMargin()
    // Re-runs on writes to any table the query reads.
    return createFlow(__db, false, arrayOf("track", "album_match", "album", "artist",
        "album_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Three placeholders: pattern at 1 and 2, limit at 3.
        var _argIndex: Int = 1
        // First binding, for the album title test.
        _stmt.bindText(_argIndex, pattern)
        _argIndex = 2
        // The same pattern again, for the artist name test; both must be bound for the OR to work.
        _stmt.bindText(_argIndex, pattern)
        _argIndex = 3
        // The limit, bound last to match its position in the SQL.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Positions follow the AlbumRow select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtistId: Int = 2
        val _columnIndexOfArtist: Int = 3
        val _columnIndexOfYear: Int = 4
        val _columnIndexOfTrackCount: Int = 5
        val _columnIndexOfDurationMs: Int = 6
        val _columnIndexOfDateAddedMs: Int = 7
        val _columnIndexOfArtUri: Int = 8
        val _columnIndexOfRating: Int = 9
        val _columnIndexOfFavorite: Int = 10
        val _columnIndexOfNotes: Int = 11
        val _columnIndexOfCoverPath: Int = 12
        val _columnIndexOfFolderCoverUri: Int = 13
        // Holds at most limit albums.
        val _result: MutableList<AlbumRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtistId: Long
          _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpDateAddedMs: Long
          _tmpDateAddedMs = _stmt.getLong(_columnIndexOfDateAddedMs)
          val _tmpArtUri: String?
          if (_stmt.isNull(_columnIndexOfArtUri)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(_columnIndexOfArtUri)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          _item =
              AlbumRow(_tmpId,_tmpTitle,_tmpArtistId,_tmpArtist,_tmpYear,_tmpTrackCount,_tmpDurationMs,_tmpDateAddedMs,_tmpArtUri,_tmpRating,_tmpFavorite,_tmpNotes,_tmpCoverPath,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Emitted as the current album search results.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable search over artists with at least one present track, by name key.
   */
  public override fun searchArtists(pattern: String, limit: Int): Flow<List<ArtistRow>> {
    // Same columns and cover selection as artists(), filtered by ar.nameKey LIKE pattern with
    // backslash escapes and limited to limit rows in sortKey order.
    val _sql: String = """
        |
        |    SELECT ar.id AS id, ar.name AS name, COUNT(DISTINCT t.albumId) AS albumCount, COUNT(t.id) AS trackCount,
        |           (SELECT t2.uri FROM track t2 WHERE t2.artistId = ar.id AND t2.missingSince IS NULL
        |            ORDER BY t2.albumId, t2.discNumber, t2.trackNumber LIMIT 1) AS artUri,
        |           (SELECT al2.folderCoverUri FROM album al2 WHERE al2.id = (SELECT t3.albumId FROM track t3 WHERE t3.artistId = ar.id AND t3.missingSince IS NULL
        |                ORDER BY t3.albumId, t3.discNumber, t3.trackNumber LIMIT 1)) AS folderCoverUri,
        |           (SELECT m.coverArtLocalPath FROM album_match m
        |            WHERE m.albumId = CAST((SELECT t3.albumId FROM track t3 WHERE t3.artistId = ar.id AND t3.missingSince IS NULL
        |                ORDER BY t3.albumId, t3.discNumber, t3.trackNumber LIMIT 1) AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath
        |    FROM artist ar
        |    JOIN track t ON t.artistId = ar.id AND t.missingSince IS NULL
        | WHERE ar.nameKey LIKE ? ESCAPE '\' GROUP BY ar.id ORDER BY ar.sortKey, ar.id LIMIT ?
        """.trimMargin()
    // Re-runs on writes to any table the query reads.
    return createFlow(__db, false, arrayOf("track", "album", "album_match", "artist")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Two placeholders: pattern at 1, limit at 2.
        var _argIndex: Int = 1
        // Bound as text without added escaping or wildcards.
        _stmt.bindText(_argIndex, pattern)
        _argIndex = 2
        // Bound into the LIMIT clause.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Positions match the artists() select list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfAlbumCount: Int = 2
        val _columnIndexOfTrackCount: Int = 3
        val _columnIndexOfArtUri: Int = 4
        val _columnIndexOfFolderCoverUri: Int = 5
        val _columnIndexOfCoverPath: Int = 6
        // Holds at most limit artists.
        val _result: MutableList<ArtistRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: ArtistRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlbumCount: Int
          _tmpAlbumCount = _stmt.getLong(_columnIndexOfAlbumCount).toInt()
          val _tmpTrackCount: Int
          _tmpTrackCount = _stmt.getLong(_columnIndexOfTrackCount).toInt()
          val _tmpArtUri: String?
          if (_stmt.isNull(_columnIndexOfArtUri)) {
            _tmpArtUri = null
          } else {
            _tmpArtUri = _stmt.getText(_columnIndexOfArtUri)
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          val _tmpCoverPath: String?
          if (_stmt.isNull(_columnIndexOfCoverPath)) {
            _tmpCoverPath = null
          } else {
            _tmpCoverPath = _stmt.getText(_columnIndexOfCoverPath)
          }
          _item =
              ArtistRow(_tmpId,_tmpName,_tmpAlbumCount,_tmpTrackCount,_tmpArtUri,_tmpFolderCoverUri,_tmpCoverPath)
          _result.add(_item)
        }
        // Emitted as the current artist search results.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of every artist row, whether or not it has tracks.
   */
  public override suspend fun allArtists(): List<ArtistEntity> {
    // SELECT * leaves column order to the table definition, which is why the indices below are
    // looked up by name.
    val _sql: String = "SELECT * FROM artist"
    // Read-only, outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // getColumnIndexOrThrow resolves each name once per run and throws if the column is
        // missing, so renaming a column fails loudly here instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfNameKey: Int = getColumnIndexOrThrow(_stmt, "nameKey")
        val _columnIndexOfSortKey: Int = getColumnIndexOrThrow(_stmt, "sortKey")
        // An empty artist table gives an empty list.
        val _result: MutableList<ArtistEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ArtistEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpNameKey: String
          _tmpNameKey = _stmt.getText(_columnIndexOfNameKey)
          val _tmpSortKey: String
          _tmpSortKey = _stmt.getText(_columnIndexOfSortKey)
          // nameKey and sortKey are read as non-null text, so the table must hold them for every
          // artist.
          _item = ArtistEntity(_tmpId,_tmpName,_tmpNameKey,_tmpSortKey)
          _result.add(_item)
        }
        // Returned to the suspending caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of every album row, including albums whose tracks are all missing.
   */
  public override suspend fun allAlbums(): List<AlbumEntity> {
    // SELECT * again, so columns are resolved by name below.
    val _sql: String = "SELECT * FROM album"
    // Read-only, outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each lookup throws if the named column does not exist in the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfTitleKey: Int = getColumnIndexOrThrow(_stmt, "titleKey")
        val _columnIndexOfSortKey: Int = getColumnIndexOrThrow(_stmt, "sortKey")
        val _columnIndexOfAlbumArtistId: Int = getColumnIndexOrThrow(_stmt, "albumArtistId")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfFolderCoverUri: Int = getColumnIndexOrThrow(_stmt, "folderCoverUri")
        // One AlbumEntity per album row.
        val _result: MutableList<AlbumEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpTitleKey: String
          _tmpTitleKey = _stmt.getText(_columnIndexOfTitleKey)
          val _tmpSortKey: String
          _tmpSortKey = _stmt.getText(_columnIndexOfSortKey)
          val _tmpAlbumArtistId: Long
          _tmpAlbumArtistId = _stmt.getLong(_columnIndexOfAlbumArtistId)
          // year and folderCoverUri are the only nullable album columns decoded here.
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(_columnIndexOfFolderCoverUri)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(_columnIndexOfFolderCoverUri)
          }
          // AlbumEntity built positionally in its constructor order.
          _item =
              AlbumEntity(_tmpId,_tmpTitle,_tmpTitleKey,_tmpSortKey,_tmpAlbumArtistId,_tmpYear,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Returned to the suspending caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot summary of which folders hold each album's present tracks.
   */
  public override suspend fun albumFolders(): List<AlbumFolderRow> {
    // Groups present tracks that have a relativePath by album and folder: album 7 with ten tracks
    // in Music/A/CD1 and eight in Music/A/CD2 gives two rows, (7, CD1, 10) and (7, CD2, 8). Tracks
    // without a relativePath are not counted.
    val _sql: String =
        "SELECT albumId, relativePath, COUNT(*) AS trackCount FROM track WHERE missingSince IS NULL AND relativePath IS NOT NULL GROUP BY albumId, relativePath"
    // Read-only, outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are read by position: albumId 0, relativePath 1, trackCount 2.
        val _result: MutableList<AlbumFolderRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumFolderRow
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(0)
          val _tmpRelativePath: String
          // Never NULL here, because the WHERE clause excludes NULL paths.
          _tmpRelativePath = _stmt.getText(1)
          val _tmpTrackCount: Int
          // COUNT narrowed to Int.
          _tmpTrackCount = _stmt.getLong(2).toInt()
          _item = AlbumFolderRow(_tmpAlbumId,_tmpRelativePath,_tmpTrackCount)
          _result.add(_item)
        }
        // Returned to the suspending caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot list of id, title and artist name for every present track.
   */
  public override suspend fun trackRefs(): List<TrackRefRow> {
    // The inner join drops a track whose artist row is absent.
    val _sql: String =
        "SELECT t.id AS id, t.title AS title, ar.name AS artist FROM track t JOIN artist ar ON ar.id = t.artistId WHERE t.missingSince IS NULL"
    // Read-only, outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions 0 to 2 follow the three-column SELECT.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfArtist: Int = 2
        // One TrackRefRow per present track.
        val _result: MutableList<TrackRefRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TrackRefRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpArtist: String
          _tmpArtist = _stmt.getText(_columnIndexOfArtist)
          _item = TrackRefRow(_tmpId,_tmpTitle,_tmpArtist)
          _result.add(_item)
        }
        // Returned to the suspending caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot list of every album id with its folder cover, including albums with no present
   * tracks.
   */
  public override suspend fun albumFolderCovers(): List<AlbumFolderCoverRow> {
    // No filter, so each album row yields exactly one result row.
    val _sql: String = "SELECT id, folderCoverUri FROM album"
    // Read-only, outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<AlbumFolderCoverRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumFolderCoverRow
          val _tmpId: Long
          // Column 0 is the album id.
          _tmpId = _stmt.getLong(0)
          val _tmpFolderCoverUri: String?
          if (_stmt.isNull(1)) {
            _tmpFolderCoverUri = null
          } else {
            _tmpFolderCoverUri = _stmt.getText(1)
          }
          _item = AlbumFolderCoverRow(_tmpId,_tmpFolderCoverUri)
          _result.add(_item)
        }
        // Returned to the suspending caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of scan bookkeeping for every track, including tracks already marked missing.
   */
  public override suspend fun knownTracks(): List<KnownTrackRow> {
    // Unlike most reads, there is no missingSince filter, so the missingSince column itself tells
    // the caller which rows are already missing.
    val _sql: String =
        "SELECT id, mediaStoreId, uri, fingerprint, dateModifiedMs, sizeBytes, missingSince, techScanned, title FROM track"
    // Read-only, outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions 0 to 8 follow the explicit column list.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfMediaStoreId: Int = 1
        val _columnIndexOfUri: Int = 2
        val _columnIndexOfFingerprint: Int = 3
        val _columnIndexOfDateModifiedMs: Int = 4
        val _columnIndexOfSizeBytes: Int = 5
        val _columnIndexOfMissingSince: Int = 6
        val _columnIndexOfTechScanned: Int = 7
        val _columnIndexOfTitle: Int = 8
        val _result: MutableList<KnownTrackRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: KnownTrackRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          // mediaStoreId is nullable and checked so that a missing value is null rather than 0.
          val _tmpMediaStoreId: Long?
          if (_stmt.isNull(_columnIndexOfMediaStoreId)) {
            _tmpMediaStoreId = null
          } else {
            _tmpMediaStoreId = _stmt.getLong(_columnIndexOfMediaStoreId)
          }
          val _tmpUri: String
          _tmpUri = _stmt.getText(_columnIndexOfUri)
          val _tmpFingerprint: String
          // fingerprint is read as non-null, so every track row must have one.
          _tmpFingerprint = _stmt.getText(_columnIndexOfFingerprint)
          val _tmpDateModifiedMs: Long
          _tmpDateModifiedMs = _stmt.getLong(_columnIndexOfDateModifiedMs)
          val _tmpSizeBytes: Long?
          if (_stmt.isNull(_columnIndexOfSizeBytes)) {
            _tmpSizeBytes = null
          } else {
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          }
          // Null means the track is present; a value is the timestamp markMissing stored.
          val _tmpMissingSince: Long?
          if (_stmt.isNull(_columnIndexOfMissingSince)) {
            _tmpMissingSince = null
          } else {
            _tmpMissingSince = _stmt.getLong(_columnIndexOfMissingSince)
          }
          // techScanned is stored as an integer; non-zero decodes as true, as updateTech sets it
          // to 1.
          val _tmpTechScanned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfTechScanned).toInt()
          _tmpTechScanned = _tmp != 0
          // title is decoded as nullable here, unlike the TrackRow queries.
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          _item =
              KnownTrackRow(_tmpId,_tmpMediaStoreId,_tmpUri,_tmpFingerprint,_tmpDateModifiedMs,_tmpSizeBytes,_tmpMissingSince,_tmpTechScanned,_tmpTitle)
          _result.add(_item)
        }
        // Returned to the suspending caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot batch of up to limit present tracks whose technical details have not been read yet.
   */
  public override suspend fun tracksNeedingTech(limit: Int): List<TechTarget> {
    // Selects present rows with techScanned = 0. Since updateTech sets techScanned = 1, each track
    // handled through updateTech drops out of the next batch, so repeated calls work through the
    // backlog. No ORDER BY is given, so which rows form a batch is up to SQLite.
    val _sql: String =
        "SELECT id, uri, mime FROM track WHERE techScanned = 0 AND missingSince IS NULL LIMIT ?"
    // Read-only, outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The limit is the only argument.
        var _argIndex: Int = 1
        // Bound into the LIMIT clause.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Positions 0 to 2 follow the SELECT.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfUri: Int = 1
        val _columnIndexOfMime: Int = 2
        // An empty list means no present track still needs scanning.
        val _result: MutableList<TechTarget> = mutableListOf()
        while (_stmt.step()) {
          val _item: TechTarget
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUri: String
          _tmpUri = _stmt.getText(_columnIndexOfUri)
          val _tmpMime: String?
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime)
          }
          _item = TechTarget(_tmpId,_tmpUri,_tmpMime)
          _result.add(_item)
        }
        // Returned to the suspending caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets or clears one album's folder cover in a write transaction; the album-based Flows above
   * re-run after it commits.
   */
  public override suspend fun setFolderCover(id: Long, uri: String?): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE album SET folderCoverUri = ? WHERE id = ?"
    // Prepared on the transaction's connection and closed in finally.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Passing null binds SQL NULL, which clears the cover; the album then reports folderCoverUri
      // as null.
      if (uri == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, uri)
      }
      // The album id goes into the WHERE placeholder.
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      // A single step executes the UPDATE; an unknown id updates nothing without error.
      _stmt.step()
    } finally {
      // Closed after the step whether it succeeded or threw.
      _stmt.close()
    }
  }

  /**
   * Stamps the given tracks as missing at nowMs, inside one write transaction.
   */
  public override suspend fun markMissing(ids: List<Long>, nowMs: Long): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    // The first placeholder is the timestamp, so the id placeholders start at index 2.
    _stringBuilder.append("UPDATE track SET missingSince = ? WHERE id IN (")
    val _inputSize: Int = ids.size
    // One question mark per id: two ids give "?,?".
    appendPlaceholders(_stringBuilder, _inputSize)
    // missingSince IS NULL keeps the earliest timestamp: a track already marked missing is not
    // re-stamped, so its age for pruneOldMissingWithoutUserData keeps counting from the first
    // time.
    _stringBuilder.append(") AND missingSince IS NULL")
    val _sql: String = _stringBuilder.toString()
    // Prepared on the write connection of this transaction.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // nowMs fills placeholder 1.
      _stmt.bindLong(_argIndex, nowMs)
      _argIndex = 2
      // ids fill 2 onwards: ids [5, 9] bind 5 at 2 and 9 at 3.
      for (_item: Long in ids) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      // One step runs the whole UPDATE for all ids.
      _stmt.step()
    } finally {
      // Released in every case.
      _stmt.close()
    }
  }

  /**
   * Stores the technical audio details of one track and marks it scanned, in a write transaction.
   */
  public override suspend fun updateTech(
    id: Long,
    codec: String?,
    bitrate: Int?,
    sampleRate: Int?,
    bitDepth: Int?,
    channels: Int?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE track SET codec = ?, bitrateKbps = ?, sampleRateHz = ?, bitDepth = ?,\n              channels = ?, techScanned = 1 WHERE id = ?"
    // Prepared on this transaction's connection.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Placeholders 1 to 6 follow the SET list then the WHERE id, and the bindings below must
      // keep that order.
      var _argIndex: Int = 1
      // A null codec binds NULL and clears any earlier value.
      if (codec == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, codec)
      }
      // Bitrate goes into placeholder 2, for bitrateKbps.
      _argIndex = 2
      // Each nullable number binds NULL when absent and is otherwise widened to Long.
      if (bitrate == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, bitrate.toLong())
      }
      // Sample rate, placeholder 3.
      _argIndex = 3
      if (sampleRate == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, sampleRate.toLong())
      }
      // Bit depth, placeholder 4.
      _argIndex = 4
      if (bitDepth == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, bitDepth.toLong())
      }
      // Channel count, placeholder 5.
      _argIndex = 5
      if (channels == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, channels.toLong())
      }
      // The track id fills the WHERE placeholder.
      _argIndex = 6
      _stmt.bindLong(_argIndex, id)
      // A single step applies the update; an unknown id changes nothing.
      _stmt.step()
    } finally {
      // Closed whether or not the update succeeded.
      _stmt.close()
    }
  }

  /**
   * Sets a track's year only when it has none yet, in a write transaction.
   */
  public override suspend fun fillTrackYear(id: Long, year: Int): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE track SET year = ? WHERE id = ? AND year IS NULL"
    // Prepared on this transaction's connection.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // year fills placeholder 1, widened to Long.
      _stmt.bindLong(_argIndex, year.toLong())
      _argIndex = 2
      // The track id fills placeholder 2.
      _stmt.bindLong(_argIndex, id)
      // One step runs the conditional UPDATE.
      _stmt.step()
    } finally {
      // Closed in every case.
      _stmt.close()
    }
  }

  /**
   * Sets the year of the album a track belongs to, only when that album has none yet.
   */
  public override suspend fun fillAlbumYear(trackId: Long, year: Int): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String =
        "UPDATE album SET year = ? WHERE id = (SELECT albumId FROM track WHERE id = ?) AND year IS NULL"
    // Prepared on this transaction's connection.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // year fills placeholder 1.
      _stmt.bindLong(_argIndex, year.toLong())
      _argIndex = 2
      // The track id, not an album id, fills placeholder 2.
      _stmt.bindLong(_argIndex, trackId)
      // One step runs the conditional UPDATE.
      _stmt.step()
    } finally {
      // Closed in every case.
      _stmt.close()
    }
  }

  /**
   * Deletes tracks that have been missing since before olderThanMs and that have no user data and
   * no playlist entry, returning how many rows were removed.
   */
  public override suspend fun pruneOldMissingWithoutUserData(olderThanMs: Long): Int =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "DELETE FROM track WHERE missingSince IS NOT NULL AND missingSince < ? AND id NOT IN (SELECT trackId FROM track_user_data) AND id NOT IN (SELECT trackId FROM playlist_track)"
    // Prepared on this transaction's connection.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The cutoff fills the only placeholder.
      _stmt.bindLong(_argIndex, olderThanMs)
      // One step executes the DELETE.
      _stmt.step()
      // Reads the number of rows the DELETE just changed on this connection; this is the block's
      // value and so the method's Int result, 0 when nothing qualified.
      getTotalChangedRows(_connection)
    } finally {
      // Closed after the count has been read.
      _stmt.close()
    }
  }

  /**
   * Holds only the converter list Room asks a DAO for.
   */
  public companion object {
    /**
     * Empty because every column here is read and written as a number or text directly, so no
     * TypeConverter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
