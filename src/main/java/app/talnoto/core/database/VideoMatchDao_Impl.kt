/*
 * Stores and reads one row per video in the video_match table, copying each field of
 * VideoMatchEntity into a numbered SQLite statement parameter and back out of named result
 * columns. Writes go through upsert, which tries an INSERT and falls back to an UPDATE keyed by
 * videoId, while clear deletes a row. Reads come as a one-off lookup (get), a Flow that re-runs
 * its query whenever Room marks the video_match table as changed (observe), and two queries that
 * return only id lists (existingIds, needingDetails). Every operation borrows a connection from
 * the RoomDatabase given to the constructor, prepares its own statement and closes it in a finally
 * block, so no statement outlives the call that made it.
 */
package app.talnoto.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room-backed implementation of VideoMatchDao; the only state it keeps is the database handle and
 * the upsert adapter built in init, so one instance can serve many calls.
 */
@Suppress("ktlint", "detekt")
class VideoMatchDao_Impl(
  private val __db: RoomDatabase,
) : VideoMatchDao {
  /**
   * Built once in init and reused by every upsert call; it holds both the INSERT half and the
   * UPDATE half of the upsert.
   */
  private val __upsertAdapterOfVideoMatchEntity: EntityUpsertAdapter<VideoMatchEntity>

  init {
    // Room's upsert adapter runs the insert adapter first and, when the insert fails on a key
    // conflict, runs the update adapter with the same entity, so both adapters must bind the same
    // field values.
    this.__upsertAdapterOfVideoMatchEntity = EntityUpsertAdapter<VideoMatchEntity>(object :
        EntityInsertAdapter<VideoMatchEntity>() {
      // Lists all 27 columns; the Nth column name here must line up with the Nth placeholder and
      // with the index bound for that field in bind below, so adding or moving a column means
      // changing the query and the bind indexes together.
      protected override fun createQuery(): String =
          "INSERT INTO `video_match` (`videoId`,`matchStatus`,`provider`,`externalId`,`title`,`originalTitle`,`titleSearchKey`,`overview`,`year`,`genres`,`posterPath`,`backdropPath`,`stillPath`,`posterLocalPath`,`backdropLocalPath`,`stillLocalPath`,`runtimeMinutes`,`matchScore`,`matchedAtMs`,`lastAttemptMs`,`lastErrorCode`,`updatedAtMs`,`releaseDate`,`voteAverage`,`voteCount`,`airDate`,`detailsAtMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds every field by 1-based parameter index in the same order as the column list; each
      // statement index is set exactly once per call.
      protected override fun bind(statement: SQLiteStatement, entity: VideoMatchEntity) {
        // videoId is a non-null Long and is bound directly, with no null branch.
        statement.bindLong(1, entity.videoId)
        // matchStatus is a non-null Int widened to Long because SQLite integer binding is 64-bit;
        // the read path narrows it back with toInt.
        statement.bindLong(2, entity.matchStatus.toLong())
        // Nullable fields follow one pattern: a Kotlin null becomes SQL NULL through bindNull, so
        // the column holds NULL rather than an empty string or zero, and the read path can tell
        // the two apart with isNull.
        val _tmpProvider: String? = entity.provider
        if (_tmpProvider == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpProvider)
        }
        val _tmpExternalId: String? = entity.externalId
        if (_tmpExternalId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpExternalId)
        }
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTitle)
        }
        val _tmpOriginalTitle: String? = entity.originalTitle
        if (_tmpOriginalTitle == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpOriginalTitle)
        }
        val _tmpTitleSearchKey: String? = entity.titleSearchKey
        if (_tmpTitleSearchKey == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTitleSearchKey)
        }
        val _tmpOverview: String? = entity.overview
        if (_tmpOverview == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpOverview)
        }
        // year is an Int? and goes through bindLong after widening, so a year of 2019 is stored as
        // the integer 2019.
        val _tmpYear: Int? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpYear.toLong())
        }
        val _tmpGenres: String? = entity.genres
        if (_tmpGenres == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpGenres)
        }
        val _tmpPosterPath: String? = entity.posterPath
        if (_tmpPosterPath == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPosterPath)
        }
        val _tmpBackdropPath: String? = entity.backdropPath
        if (_tmpBackdropPath == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpBackdropPath)
        }
        val _tmpStillPath: String? = entity.stillPath
        if (_tmpStillPath == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpStillPath)
        }
        val _tmpPosterLocalPath: String? = entity.posterLocalPath
        if (_tmpPosterLocalPath == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPosterLocalPath)
        }
        val _tmpBackdropLocalPath: String? = entity.backdropLocalPath
        if (_tmpBackdropLocalPath == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpBackdropLocalPath)
        }
        val _tmpStillLocalPath: String? = entity.stillLocalPath
        if (_tmpStillLocalPath == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpStillLocalPath)
        }
        val _tmpRuntimeMinutes: Int? = entity.runtimeMinutes
        if (_tmpRuntimeMinutes == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpRuntimeMinutes.toLong())
        }
        // matchScore is bound as a double, so the column keeps the fractional score, for example
        // 0.87, instead of a truncated integer.
        val _tmpMatchScore: Double? = entity.matchScore
        if (_tmpMatchScore == null) {
          statement.bindNull(18)
        } else {
          statement.bindDouble(18, _tmpMatchScore)
        }
        // Timestamps in milliseconds are already Long and are bound without conversion.
        val _tmpMatchedAtMs: Long? = entity.matchedAtMs
        if (_tmpMatchedAtMs == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpMatchedAtMs)
        }
        val _tmpLastAttemptMs: Long? = entity.lastAttemptMs
        if (_tmpLastAttemptMs == null) {
          statement.bindNull(20)
        } else {
          statement.bindLong(20, _tmpLastAttemptMs)
        }
        val _tmpLastErrorCode: String? = entity.lastErrorCode
        if (_tmpLastErrorCode == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpLastErrorCode)
        }
        // updatedAtMs is non-null in the entity, so it is always written, even when it is 0.
        statement.bindLong(22, entity.updatedAtMs)
        val _tmpReleaseDate: String? = entity.releaseDate
        if (_tmpReleaseDate == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpReleaseDate)
        }
        val _tmpVoteAverage: Double? = entity.voteAverage
        if (_tmpVoteAverage == null) {
          statement.bindNull(24)
        } else {
          statement.bindDouble(24, _tmpVoteAverage)
        }
        val _tmpVoteCount: Int? = entity.voteCount
        if (_tmpVoteCount == null) {
          statement.bindNull(25)
        } else {
          statement.bindLong(25, _tmpVoteCount.toLong())
        }
        // airDate and releaseDate are stored as text exactly as held in the entity; no date
        // parsing happens here.
        val _tmpAirDate: String? = entity.airDate
        if (_tmpAirDate == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpAirDate)
        }
        // detailsAtMs is non-null; needingDetails selects rows where it equals 0, so the value
        // written here decides whether a row shows up there.
        statement.bindLong(27, entity.detailsAtMs)
      }
    }, object : EntityDeleteOrUpdateAdapter<VideoMatchEntity>() {
      // Same 27 columns as the INSERT plus a 28th placeholder in the WHERE clause; it only changes
      // the row whose videoId equals the entity's own id, and matches zero rows if none exists.
      protected override fun createQuery(): String =
          "UPDATE `video_match` SET `videoId` = ?,`matchStatus` = ?,`provider` = ?,`externalId` = ?,`title` = ?,`originalTitle` = ?,`titleSearchKey` = ?,`overview` = ?,`year` = ?,`genres` = ?,`posterPath` = ?,`backdropPath` = ?,`stillPath` = ?,`posterLocalPath` = ?,`backdropLocalPath` = ?,`stillLocalPath` = ?,`runtimeMinutes` = ?,`matchScore` = ?,`matchedAtMs` = ?,`lastAttemptMs` = ?,`lastErrorCode` = ?,`updatedAtMs` = ?,`releaseDate` = ?,`voteAverage` = ?,`voteCount` = ?,`airDate` = ?,`detailsAtMs` = ? WHERE `videoId` = ?"

      // Indexes 1 to 27 repeat the insert binding field for field, so an update writes exactly
      // what the failed insert would have written.
      protected override fun bind(statement: SQLiteStatement, entity: VideoMatchEntity) {
        // Index 1 sets videoId to the value it already has in the matched row, since the WHERE
        // clause at index 28 uses the same id.
        statement.bindLong(1, entity.videoId)
        statement.bindLong(2, entity.matchStatus.toLong())
        val _tmpProvider: String? = entity.provider
        if (_tmpProvider == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpProvider)
        }
        val _tmpExternalId: String? = entity.externalId
        if (_tmpExternalId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpExternalId)
        }
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTitle)
        }
        val _tmpOriginalTitle: String? = entity.originalTitle
        if (_tmpOriginalTitle == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpOriginalTitle)
        }
        val _tmpTitleSearchKey: String? = entity.titleSearchKey
        if (_tmpTitleSearchKey == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTitleSearchKey)
        }
        val _tmpOverview: String? = entity.overview
        if (_tmpOverview == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpOverview)
        }
        val _tmpYear: Int? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpYear.toLong())
        }
        val _tmpGenres: String? = entity.genres
        if (_tmpGenres == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpGenres)
        }
        val _tmpPosterPath: String? = entity.posterPath
        if (_tmpPosterPath == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPosterPath)
        }
        val _tmpBackdropPath: String? = entity.backdropPath
        if (_tmpBackdropPath == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpBackdropPath)
        }
        val _tmpStillPath: String? = entity.stillPath
        if (_tmpStillPath == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpStillPath)
        }
        val _tmpPosterLocalPath: String? = entity.posterLocalPath
        if (_tmpPosterLocalPath == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPosterLocalPath)
        }
        val _tmpBackdropLocalPath: String? = entity.backdropLocalPath
        if (_tmpBackdropLocalPath == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpBackdropLocalPath)
        }
        val _tmpStillLocalPath: String? = entity.stillLocalPath
        if (_tmpStillLocalPath == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpStillLocalPath)
        }
        val _tmpRuntimeMinutes: Int? = entity.runtimeMinutes
        if (_tmpRuntimeMinutes == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpRuntimeMinutes.toLong())
        }
        val _tmpMatchScore: Double? = entity.matchScore
        if (_tmpMatchScore == null) {
          statement.bindNull(18)
        } else {
          statement.bindDouble(18, _tmpMatchScore)
        }
        val _tmpMatchedAtMs: Long? = entity.matchedAtMs
        if (_tmpMatchedAtMs == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpMatchedAtMs)
        }
        val _tmpLastAttemptMs: Long? = entity.lastAttemptMs
        if (_tmpLastAttemptMs == null) {
          statement.bindNull(20)
        } else {
          statement.bindLong(20, _tmpLastAttemptMs)
        }
        val _tmpLastErrorCode: String? = entity.lastErrorCode
        if (_tmpLastErrorCode == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpLastErrorCode)
        }
        statement.bindLong(22, entity.updatedAtMs)
        val _tmpReleaseDate: String? = entity.releaseDate
        if (_tmpReleaseDate == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpReleaseDate)
        }
        val _tmpVoteAverage: Double? = entity.voteAverage
        if (_tmpVoteAverage == null) {
          statement.bindNull(24)
        } else {
          statement.bindDouble(24, _tmpVoteAverage)
        }
        val _tmpVoteCount: Int? = entity.voteCount
        if (_tmpVoteCount == null) {
          statement.bindNull(25)
        } else {
          statement.bindLong(25, _tmpVoteCount.toLong())
        }
        val _tmpAirDate: String? = entity.airDate
        if (_tmpAirDate == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpAirDate)
        }
        statement.bindLong(27, entity.detailsAtMs)
        // Index 28 feeds the WHERE clause; for an entity with videoId 42 the statement becomes
        // UPDATE ... WHERE videoId = 42, so the row is found by id and every other column is
        // overwritten.
        statement.bindLong(28, entity.videoId)
      }
    })
  }

  /**
   * Runs writable (isReadOnly false) and inside a transaction (inTransaction true), so the insert
   * attempt and any fallback update commit together or not at all, and table observers see a
   * single change.
   */
  public override suspend fun upsert(entity: VideoMatchEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfVideoMatchEntity.upsert(_connection, entity)
  }

  /**
   * Returns a cold Flow of the row for one video; it emits null while no row exists and a fresh
   * entity each time the table changes.
   */
  public override fun observe(videoId: Long): Flow<VideoMatchEntity?> {
    // A single placeholder carries videoId; the query text is fixed, so it is built outside the
    // flow block and reused on each re-run.
    val _sql: String = "SELECT * FROM video_match WHERE videoId = ?"
    // createFlow is given the table name video_match, so any write to that table (upsert or clear
    // through this class or others) makes Room re-run the block and emit again; inTransaction is
    // false, so each run is a plain read.
    return createFlow(__db, false, arrayOf("video_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // videoId is the only argument, bound at index 1.
        _stmt.bindLong(_argIndex, videoId)
        // Column positions are looked up by name against the SELECT * result, so the table's
        // physical column order does not matter; a column missing from the table makes this throw
        // instead of reading the wrong cell.
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfMatchStatus: Int = getColumnIndexOrThrow(_stmt, "matchStatus")
        val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_stmt, "provider")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOriginalTitle: Int = getColumnIndexOrThrow(_stmt, "originalTitle")
        val _columnIndexOfTitleSearchKey: Int = getColumnIndexOrThrow(_stmt, "titleSearchKey")
        val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
        val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
        val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
        val _columnIndexOfStillPath: Int = getColumnIndexOrThrow(_stmt, "stillPath")
        val _columnIndexOfPosterLocalPath: Int = getColumnIndexOrThrow(_stmt, "posterLocalPath")
        val _columnIndexOfBackdropLocalPath: Int = getColumnIndexOrThrow(_stmt, "backdropLocalPath")
        val _columnIndexOfStillLocalPath: Int = getColumnIndexOrThrow(_stmt, "stillLocalPath")
        val _columnIndexOfRuntimeMinutes: Int = getColumnIndexOrThrow(_stmt, "runtimeMinutes")
        val _columnIndexOfMatchScore: Int = getColumnIndexOrThrow(_stmt, "matchScore")
        val _columnIndexOfMatchedAtMs: Int = getColumnIndexOrThrow(_stmt, "matchedAtMs")
        val _columnIndexOfLastAttemptMs: Int = getColumnIndexOrThrow(_stmt, "lastAttemptMs")
        val _columnIndexOfLastErrorCode: Int = getColumnIndexOrThrow(_stmt, "lastErrorCode")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfVoteAverage: Int = getColumnIndexOrThrow(_stmt, "voteAverage")
        val _columnIndexOfVoteCount: Int = getColumnIndexOrThrow(_stmt, "voteCount")
        val _columnIndexOfAirDate: Int = getColumnIndexOrThrow(_stmt, "airDate")
        val _columnIndexOfDetailsAtMs: Int = getColumnIndexOrThrow(_stmt, "detailsAtMs")
        // Holds either the mapped entity or null; assigned exactly once in the branch below.
        val _result: VideoMatchEntity?
        if (_stmt.step()) {
          val _tmpVideoId: Long
          _tmpVideoId = _stmt.getLong(_columnIndexOfVideoId)
          val _tmpMatchStatus: Int
          // matchStatus is read as Long and narrowed with toInt; a stored value inside Int range,
          // for example 3, comes back unchanged, while one outside it would keep only its low 32
          // bits.
          _tmpMatchStatus = _stmt.getLong(_columnIndexOfMatchStatus).toInt()
          val _tmpProvider: String?
          if (_stmt.isNull(_columnIndexOfProvider)) {
            _tmpProvider = null
          } else {
            _tmpProvider = _stmt.getText(_columnIndexOfProvider)
          }
          val _tmpExternalId: String?
          if (_stmt.isNull(_columnIndexOfExternalId)) {
            _tmpExternalId = null
          } else {
            _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpOriginalTitle: String?
          if (_stmt.isNull(_columnIndexOfOriginalTitle)) {
            _tmpOriginalTitle = null
          } else {
            _tmpOriginalTitle = _stmt.getText(_columnIndexOfOriginalTitle)
          }
          val _tmpTitleSearchKey: String?
          if (_stmt.isNull(_columnIndexOfTitleSearchKey)) {
            _tmpTitleSearchKey = null
          } else {
            _tmpTitleSearchKey = _stmt.getText(_columnIndexOfTitleSearchKey)
          }
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            // year is narrowed from Long with toInt, mirroring the widening done when it was
            // bound.
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpGenres: String?
          if (_stmt.isNull(_columnIndexOfGenres)) {
            _tmpGenres = null
          } else {
            _tmpGenres = _stmt.getText(_columnIndexOfGenres)
          }
          val _tmpPosterPath: String?
          if (_stmt.isNull(_columnIndexOfPosterPath)) {
            _tmpPosterPath = null
          } else {
            _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
          }
          val _tmpBackdropPath: String?
          if (_stmt.isNull(_columnIndexOfBackdropPath)) {
            _tmpBackdropPath = null
          } else {
            _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath)
          }
          val _tmpStillPath: String?
          if (_stmt.isNull(_columnIndexOfStillPath)) {
            _tmpStillPath = null
          } else {
            _tmpStillPath = _stmt.getText(_columnIndexOfStillPath)
          }
          val _tmpPosterLocalPath: String?
          if (_stmt.isNull(_columnIndexOfPosterLocalPath)) {
            _tmpPosterLocalPath = null
          } else {
            _tmpPosterLocalPath = _stmt.getText(_columnIndexOfPosterLocalPath)
          }
          val _tmpBackdropLocalPath: String?
          if (_stmt.isNull(_columnIndexOfBackdropLocalPath)) {
            _tmpBackdropLocalPath = null
          } else {
            _tmpBackdropLocalPath = _stmt.getText(_columnIndexOfBackdropLocalPath)
          }
          val _tmpStillLocalPath: String?
          if (_stmt.isNull(_columnIndexOfStillLocalPath)) {
            _tmpStillLocalPath = null
          } else {
            _tmpStillLocalPath = _stmt.getText(_columnIndexOfStillLocalPath)
          }
          val _tmpRuntimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfRuntimeMinutes)) {
            _tmpRuntimeMinutes = null
          } else {
            _tmpRuntimeMinutes = _stmt.getLong(_columnIndexOfRuntimeMinutes).toInt()
          }
          val _tmpMatchScore: Double?
          if (_stmt.isNull(_columnIndexOfMatchScore)) {
            _tmpMatchScore = null
          } else {
            // matchScore comes back as a double, or null when the column holds NULL.
            _tmpMatchScore = _stmt.getDouble(_columnIndexOfMatchScore)
          }
          val _tmpMatchedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfMatchedAtMs)) {
            _tmpMatchedAtMs = null
          } else {
            _tmpMatchedAtMs = _stmt.getLong(_columnIndexOfMatchedAtMs)
          }
          val _tmpLastAttemptMs: Long?
          if (_stmt.isNull(_columnIndexOfLastAttemptMs)) {
            _tmpLastAttemptMs = null
          } else {
            _tmpLastAttemptMs = _stmt.getLong(_columnIndexOfLastAttemptMs)
          }
          val _tmpLastErrorCode: String?
          if (_stmt.isNull(_columnIndexOfLastErrorCode)) {
            _tmpLastErrorCode = null
          } else {
            _tmpLastErrorCode = _stmt.getText(_columnIndexOfLastErrorCode)
          }
          // updatedAtMs is read with no null check, because the entity field is non-null; if the
          // cell were NULL, getLong would yield 0.
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          val _tmpReleaseDate: String?
          if (_stmt.isNull(_columnIndexOfReleaseDate)) {
            _tmpReleaseDate = null
          } else {
            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          }
          val _tmpVoteAverage: Double?
          if (_stmt.isNull(_columnIndexOfVoteAverage)) {
            _tmpVoteAverage = null
          } else {
            _tmpVoteAverage = _stmt.getDouble(_columnIndexOfVoteAverage)
          }
          val _tmpVoteCount: Int?
          if (_stmt.isNull(_columnIndexOfVoteCount)) {
            _tmpVoteCount = null
          } else {
            _tmpVoteCount = _stmt.getLong(_columnIndexOfVoteCount).toInt()
          }
          val _tmpAirDate: String?
          if (_stmt.isNull(_columnIndexOfAirDate)) {
            _tmpAirDate = null
          } else {
            _tmpAirDate = _stmt.getText(_columnIndexOfAirDate)
          }
          val _tmpDetailsAtMs: Long
          // detailsAtMs is read the same way as updatedAtMs, so a 0 here is what needingDetails
          // looks for.
          _tmpDetailsAtMs = _stmt.getLong(_columnIndexOfDetailsAtMs)
          // Arguments are passed by position, so their order must match the parameter order of
          // VideoMatchEntity's constructor; swapping two fields of the same type, such as two
          // String? paths, would compile and silently mix up data.
          _result =
              VideoMatchEntity(_tmpVideoId,_tmpMatchStatus,_tmpProvider,_tmpExternalId,_tmpTitle,_tmpOriginalTitle,_tmpTitleSearchKey,_tmpOverview,_tmpYear,_tmpGenres,_tmpPosterPath,_tmpBackdropPath,_tmpStillPath,_tmpPosterLocalPath,_tmpBackdropLocalPath,_tmpStillLocalPath,_tmpRuntimeMinutes,_tmpMatchScore,_tmpMatchedAtMs,_tmpLastAttemptMs,_tmpLastErrorCode,_tmpUpdatedAtMs,_tmpReleaseDate,_tmpVoteAverage,_tmpVoteCount,_tmpAirDate,_tmpDetailsAtMs)
        } else {
          // No row for this videoId means the Flow emits null rather than completing or throwing.
          _result = null
        }
        // The mapped value is what createFlow emits for this run.
        return@createFlow _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * One-off lookup of the same row that observe watches; returns null when no row has this
   * videoId.
   */
  public override suspend fun get(videoId: Long): VideoMatchEntity? {
    // Same query text and single bound argument as observe, so both methods see the same row for
    // the same id.
    val _sql: String = "SELECT * FROM video_match WHERE videoId = ?"
    // Runs read-only (isReadOnly true) and outside a transaction (inTransaction false), since a
    // single SELECT needs no atomic grouping.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, videoId)
        // Column indexes are resolved by name here too, so a schema change that drops or renames a
        // column fails at this point.
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfMatchStatus: Int = getColumnIndexOrThrow(_stmt, "matchStatus")
        val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_stmt, "provider")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOriginalTitle: Int = getColumnIndexOrThrow(_stmt, "originalTitle")
        val _columnIndexOfTitleSearchKey: Int = getColumnIndexOrThrow(_stmt, "titleSearchKey")
        val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
        val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
        val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
        val _columnIndexOfStillPath: Int = getColumnIndexOrThrow(_stmt, "stillPath")
        val _columnIndexOfPosterLocalPath: Int = getColumnIndexOrThrow(_stmt, "posterLocalPath")
        val _columnIndexOfBackdropLocalPath: Int = getColumnIndexOrThrow(_stmt, "backdropLocalPath")
        val _columnIndexOfStillLocalPath: Int = getColumnIndexOrThrow(_stmt, "stillLocalPath")
        val _columnIndexOfRuntimeMinutes: Int = getColumnIndexOrThrow(_stmt, "runtimeMinutes")
        val _columnIndexOfMatchScore: Int = getColumnIndexOrThrow(_stmt, "matchScore")
        val _columnIndexOfMatchedAtMs: Int = getColumnIndexOrThrow(_stmt, "matchedAtMs")
        val _columnIndexOfLastAttemptMs: Int = getColumnIndexOrThrow(_stmt, "lastAttemptMs")
        val _columnIndexOfLastErrorCode: Int = getColumnIndexOrThrow(_stmt, "lastErrorCode")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfVoteAverage: Int = getColumnIndexOrThrow(_stmt, "voteAverage")
        val _columnIndexOfVoteCount: Int = getColumnIndexOrThrow(_stmt, "voteCount")
        val _columnIndexOfAirDate: Int = getColumnIndexOrThrow(_stmt, "airDate")
        val _columnIndexOfDetailsAtMs: Int = getColumnIndexOrThrow(_stmt, "detailsAtMs")
        val _result: VideoMatchEntity?
        if (_stmt.step()) {
          val _tmpVideoId: Long
          _tmpVideoId = _stmt.getLong(_columnIndexOfVideoId)
          val _tmpMatchStatus: Int
          // matchStatus is narrowed back to Int, matching how upsert widened it on the way in.
          _tmpMatchStatus = _stmt.getLong(_columnIndexOfMatchStatus).toInt()
          val _tmpProvider: String?
          if (_stmt.isNull(_columnIndexOfProvider)) {
            _tmpProvider = null
          } else {
            _tmpProvider = _stmt.getText(_columnIndexOfProvider)
          }
          val _tmpExternalId: String?
          if (_stmt.isNull(_columnIndexOfExternalId)) {
            _tmpExternalId = null
          } else {
            _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpOriginalTitle: String?
          if (_stmt.isNull(_columnIndexOfOriginalTitle)) {
            _tmpOriginalTitle = null
          } else {
            _tmpOriginalTitle = _stmt.getText(_columnIndexOfOriginalTitle)
          }
          val _tmpTitleSearchKey: String?
          if (_stmt.isNull(_columnIndexOfTitleSearchKey)) {
            _tmpTitleSearchKey = null
          } else {
            _tmpTitleSearchKey = _stmt.getText(_columnIndexOfTitleSearchKey)
          }
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpGenres: String?
          if (_stmt.isNull(_columnIndexOfGenres)) {
            _tmpGenres = null
          } else {
            _tmpGenres = _stmt.getText(_columnIndexOfGenres)
          }
          val _tmpPosterPath: String?
          if (_stmt.isNull(_columnIndexOfPosterPath)) {
            _tmpPosterPath = null
          } else {
            _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
          }
          val _tmpBackdropPath: String?
          if (_stmt.isNull(_columnIndexOfBackdropPath)) {
            _tmpBackdropPath = null
          } else {
            _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath)
          }
          val _tmpStillPath: String?
          if (_stmt.isNull(_columnIndexOfStillPath)) {
            _tmpStillPath = null
          } else {
            _tmpStillPath = _stmt.getText(_columnIndexOfStillPath)
          }
          val _tmpPosterLocalPath: String?
          if (_stmt.isNull(_columnIndexOfPosterLocalPath)) {
            _tmpPosterLocalPath = null
          } else {
            _tmpPosterLocalPath = _stmt.getText(_columnIndexOfPosterLocalPath)
          }
          val _tmpBackdropLocalPath: String?
          if (_stmt.isNull(_columnIndexOfBackdropLocalPath)) {
            _tmpBackdropLocalPath = null
          } else {
            _tmpBackdropLocalPath = _stmt.getText(_columnIndexOfBackdropLocalPath)
          }
          val _tmpStillLocalPath: String?
          if (_stmt.isNull(_columnIndexOfStillLocalPath)) {
            _tmpStillLocalPath = null
          } else {
            _tmpStillLocalPath = _stmt.getText(_columnIndexOfStillLocalPath)
          }
          val _tmpRuntimeMinutes: Int?
          if (_stmt.isNull(_columnIndexOfRuntimeMinutes)) {
            _tmpRuntimeMinutes = null
          } else {
            _tmpRuntimeMinutes = _stmt.getLong(_columnIndexOfRuntimeMinutes).toInt()
          }
          val _tmpMatchScore: Double?
          if (_stmt.isNull(_columnIndexOfMatchScore)) {
            _tmpMatchScore = null
          } else {
            _tmpMatchScore = _stmt.getDouble(_columnIndexOfMatchScore)
          }
          val _tmpMatchedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfMatchedAtMs)) {
            _tmpMatchedAtMs = null
          } else {
            _tmpMatchedAtMs = _stmt.getLong(_columnIndexOfMatchedAtMs)
          }
          val _tmpLastAttemptMs: Long?
          if (_stmt.isNull(_columnIndexOfLastAttemptMs)) {
            _tmpLastAttemptMs = null
          } else {
            _tmpLastAttemptMs = _stmt.getLong(_columnIndexOfLastAttemptMs)
          }
          val _tmpLastErrorCode: String?
          if (_stmt.isNull(_columnIndexOfLastErrorCode)) {
            _tmpLastErrorCode = null
          } else {
            _tmpLastErrorCode = _stmt.getText(_columnIndexOfLastErrorCode)
          }
          val _tmpUpdatedAtMs: Long
          // updatedAtMs is read without a null check because the entity field is non-null.
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          val _tmpReleaseDate: String?
          if (_stmt.isNull(_columnIndexOfReleaseDate)) {
            _tmpReleaseDate = null
          } else {
            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          }
          val _tmpVoteAverage: Double?
          if (_stmt.isNull(_columnIndexOfVoteAverage)) {
            _tmpVoteAverage = null
          } else {
            _tmpVoteAverage = _stmt.getDouble(_columnIndexOfVoteAverage)
          }
          val _tmpVoteCount: Int?
          if (_stmt.isNull(_columnIndexOfVoteCount)) {
            _tmpVoteCount = null
          } else {
            _tmpVoteCount = _stmt.getLong(_columnIndexOfVoteCount).toInt()
          }
          val _tmpAirDate: String?
          if (_stmt.isNull(_columnIndexOfAirDate)) {
            _tmpAirDate = null
          } else {
            _tmpAirDate = _stmt.getText(_columnIndexOfAirDate)
          }
          val _tmpDetailsAtMs: Long
          _tmpDetailsAtMs = _stmt.getLong(_columnIndexOfDetailsAtMs)
          // Positional constructor call with the same order as in observe; both must be updated
          // together if the entity's parameters change.
          _result =
              VideoMatchEntity(_tmpVideoId,_tmpMatchStatus,_tmpProvider,_tmpExternalId,_tmpTitle,_tmpOriginalTitle,_tmpTitleSearchKey,_tmpOverview,_tmpYear,_tmpGenres,_tmpPosterPath,_tmpBackdropPath,_tmpStillPath,_tmpPosterLocalPath,_tmpBackdropLocalPath,_tmpStillLocalPath,_tmpRuntimeMinutes,_tmpMatchScore,_tmpMatchedAtMs,_tmpLastAttemptMs,_tmpLastErrorCode,_tmpUpdatedAtMs,_tmpReleaseDate,_tmpVoteAverage,_tmpVoteCount,_tmpAirDate,_tmpDetailsAtMs)
        } else {
          _result = null
        }
        // The entity or null is returned from the suspending call once the statement has been
        // read.
        return@performSuspending _result
      } finally {
        // The statement is closed whether the read succeeds or throws.
        _stmt.close()
      }
    }
  }

  /**
   * Filters the given ids down to those that have a row in video_match; ids with no row are
   * dropped, and the result order is whatever SQLite returns, since the query has no ORDER BY.
   */
  public override suspend fun existingIds(ids: List<Long>): List<Long> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The IN list is built at call time because its length depends on the input size.
    _stringBuilder.append("SELECT videoId FROM video_match WHERE videoId IN (")
    val _inputSize: Int = ids.size
    // Adds one placeholder per id; for ids [5, 9, 12] the SQL becomes SELECT videoId FROM
    // video_match WHERE videoId IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    // The SQL text is fixed before the database call, so the placeholder count always equals
    // ids.size when binding starts.
    val _sql: String = _stringBuilder.toString()
    // Read-only and outside a transaction, like get.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding starts at 1 because SQLite parameter indexes are 1-based.
        var _argIndex: Int = 1
        // Ids are bound in list order, one per placeholder, advancing the index each time; with
        // [5, 9, 12] the indexes 1, 2, 3 receive 5, 9, 12.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<Long> = mutableListOf()
        // Every matching row is collected; an id passed twice still matches its row only once, so
        // input [7, 7] with a stored 7 yields [7].
        while (_stmt.step()) {
          val _item_1: Long
          // Column 0 is videoId, the only column the query selects.
          _item_1 = _stmt.getLong(0)
          _result.add(_item_1)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the ids of rows whose matchStatus is 1 or 3, whose externalId is set and whose
   * detailsAtMs is still 0; writing any nonzero detailsAtMs through upsert removes a row from
   * later results.
   */
  public override suspend fun needingDetails(): List<Long> {
    // The status values are literals in the SQL and take no parameters, so changing which statuses
    // qualify means editing this string.
    val _sql: String =
        "SELECT videoId FROM video_match WHERE matchStatus IN (1, 3) AND externalId IS NOT NULL AND detailsAtMs = 0"
    // Read-only and outside a transaction; nothing is bound because the query has no placeholders.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Long> = mutableListOf()
        // Each result row contributes one id; when no rows qualify the method returns an empty
        // list.
        while (_stmt.step()) {
          val _item: Long
          // Column 0 is videoId, the only selected column.
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        // The result order is unspecified, since the query has no ORDER BY.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row for one video; writable and inside a transaction, so observers of video_match
   * are notified once the delete commits.
   */
  public override suspend fun clear(videoId: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM video_match WHERE videoId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The id to delete is bound at index 1.
      _stmt.bindLong(_argIndex, videoId)
      // One step runs the DELETE; if no row has this videoId, nothing changes and no error is
      // raised.
      _stmt.step()
    } finally {
      // The statement is closed even if the delete throws.
      _stmt.close()
    }
  }

  /**
   * Room calls getRequiredConverters to learn which type converters this DAO depends on.
   */
  public companion object {
    /**
     * The list is empty because every column maps to a Long, Int, Double or String that SQLite
     * binds directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
