/*
 * Stores and reads rows of the series_match table, one row per seriesKey, and turns each row into
 * a SeriesMatchEntity with twenty-four fields. All writes go through one upsert adapter built in
 * init. That adapter pairs an INSERT and an UPDATE that bind the same columns in the same order.
 * The reads bind the key, find column indexes by name and rebuild the entity field by field,
 * checking each nullable column for NULL first. observe runs the same SELECT as get inside a Flow
 * that runs again after every change to series_match, so its collectors see the effect of upsert
 * and clear. Each statement is prepared on the connection that performSuspending or createFlow
 * hands in, and it is closed in a finally block.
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
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements SeriesMatchDao on top of the given RoomDatabase. Its only state is the database and
 * the upsert adapter, and both are set once in init and never reassigned, so one instance can
 * serve every call.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SeriesMatchDao_Impl(
  __db: RoomDatabase,
) : SeriesMatchDao {
  /**
   * Database that every method runs against. performSuspending and createFlow take it to get a
   * connection, and createFlow also uses it to watch the series_match table for changes.
   */
  private val __db: RoomDatabase

  /**
   * Room's EntityUpsertAdapter first runs the insert. If that insert fails with a
   * unique-constraint error, it runs the update with the same entity. Both inner adapters are
   * built once and reused by every upsert call.
   */
  private val __upsertAdapterOfSeriesMatchEntity: EntityUpsertAdapter<SeriesMatchEntity>
  /**
   * The two anonymous adapters bind the same entity by position, so their column lists and bind
   * calls must stay in the same order as each other.
   */
  init {
    this.__db = __db
    this.__upsertAdapterOfSeriesMatchEntity = EntityUpsertAdapter<SeriesMatchEntity>(object : EntityInsertAdapter<SeriesMatchEntity>() {
      // Twenty-four column names and twenty-four placeholders, in the same order as the bind calls
      // below. A new entity field has to be added here, to VALUES, to both bind methods, to the
      // UPDATE and to both read paths. The INSERT has no conflict clause, so a conflicting row
      // raises the error that sends the upsert adapter on to the update.
      protected override fun createQuery(): String = "INSERT INTO `series_match` (`seriesKey`,`matchStatus`,`provider`,`externalId`,`title`,`originalTitle`,`titleSearchKey`,`overview`,`firstAirYear`,`genres`,`posterPath`,`backdropPath`,`posterLocalPath`,`backdropLocalPath`,`matchScore`,`matchedAtMs`,`lastAttemptMs`,`lastErrorCode`,`updatedAtMs`,`firstAirDate`,`voteAverage`,`voteCount`,`seriesStatus`,`detailsAtMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes start at 1: index 1 is seriesKey and index 24 is detailsAtMs. The
      // non-null fields seriesKey, matchStatus, updatedAtMs and detailsAtMs are bound directly.
      // Each nullable field is bound either as NULL or as its value.
      protected override fun bind(statement: SQLiteStatement, entity: SeriesMatchEntity) {
        statement.bindText(1, entity.seriesKey)
        // The Int is widened to Long because SQLite integers are bound as 64-bit values, so a
        // matchStatus of 3 is bound as 3L. The read paths narrow it back with toInt.
        statement.bindLong(2, entity.matchStatus.toLong())
        // The property is copied into a local so the null check smart-casts it to String for
        // bindText, and the check and the bind see the same value.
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
        // The year is widened to Long only when it is present. A null year binds NULL rather than
        // 0, so a later get returns null for it and not 0.
        val _tmpFirstAirYear: Int? = entity.firstAirYear
        if (_tmpFirstAirYear == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpFirstAirYear.toLong())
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
        val _tmpPosterLocalPath: String? = entity.posterLocalPath
        if (_tmpPosterLocalPath == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpPosterLocalPath)
        }
        val _tmpBackdropLocalPath: String? = entity.backdropLocalPath
        if (_tmpBackdropLocalPath == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpBackdropLocalPath)
        }
        // The score is bound as a REAL through bindDouble. A null score stays NULL, so a missing
        // score can still be told apart from 0.0.
        val _tmpMatchScore: Double? = entity.matchScore
        if (_tmpMatchScore == null) {
          statement.bindNull(15)
        } else {
          statement.bindDouble(15, _tmpMatchScore)
        }
        val _tmpMatchedAtMs: Long? = entity.matchedAtMs
        if (_tmpMatchedAtMs == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpMatchedAtMs)
        }
        val _tmpLastAttemptMs: Long? = entity.lastAttemptMs
        if (_tmpLastAttemptMs == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpLastAttemptMs)
        }
        val _tmpLastErrorCode: String? = entity.lastErrorCode
        if (_tmpLastErrorCode == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpLastErrorCode)
        }
        // updatedAtMs is a non-null Long, so it always binds a value and has no NULL branch. Any
        // Long, including 0 or a negative number, is stored as given.
        statement.bindLong(19, entity.updatedAtMs)
        val _tmpFirstAirDate: String? = entity.firstAirDate
        if (_tmpFirstAirDate == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpFirstAirDate)
        }
        val _tmpVoteAverage: Double? = entity.voteAverage
        if (_tmpVoteAverage == null) {
          statement.bindNull(21)
        } else {
          statement.bindDouble(21, _tmpVoteAverage)
        }
        val _tmpVoteCount: Int? = entity.voteCount
        if (_tmpVoteCount == null) {
          statement.bindNull(22)
        } else {
          statement.bindLong(22, _tmpVoteCount.toLong())
        }
        val _tmpSeriesStatus: String? = entity.seriesStatus
        if (_tmpSeriesStatus == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpSeriesStatus)
        }
        // detailsAtMs is always bound. needingDetails selects rows where this column is exactly 0,
        // so an upsert that writes a nonzero value here drops the row from that list.
        statement.bindLong(24, entity.detailsAtMs)
      }
    }, object : EntityDeleteOrUpdateAdapter<SeriesMatchEntity>() {
      // Same twenty-four columns in the same order as the INSERT, plus a twenty-fifth placeholder
      // for the WHERE clause. Setting seriesKey to its own value leaves the key unchanged. Every
      // column is overwritten, so a field that is null in the entity clears whatever was stored
      // for that column.
      protected override fun createQuery(): String = "UPDATE `series_match` SET `seriesKey` = ?,`matchStatus` = ?,`provider` = ?,`externalId` = ?,`title` = ?,`originalTitle` = ?,`titleSearchKey` = ?,`overview` = ?,`firstAirYear` = ?,`genres` = ?,`posterPath` = ?,`backdropPath` = ?,`posterLocalPath` = ?,`backdropLocalPath` = ?,`matchScore` = ?,`matchedAtMs` = ?,`lastAttemptMs` = ?,`lastErrorCode` = ?,`updatedAtMs` = ?,`firstAirDate` = ?,`voteAverage` = ?,`voteCount` = ?,`seriesStatus` = ?,`detailsAtMs` = ? WHERE `seriesKey` = ?"

      // Indexes 1 to 24 match the insert bind exactly. The only addition is index 25 at the end.
      protected override fun bind(statement: SQLiteStatement, entity: SeriesMatchEntity) {
        statement.bindText(1, entity.seriesKey)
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
        val _tmpFirstAirYear: Int? = entity.firstAirYear
        if (_tmpFirstAirYear == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpFirstAirYear.toLong())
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
        val _tmpPosterLocalPath: String? = entity.posterLocalPath
        if (_tmpPosterLocalPath == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpPosterLocalPath)
        }
        val _tmpBackdropLocalPath: String? = entity.backdropLocalPath
        if (_tmpBackdropLocalPath == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpBackdropLocalPath)
        }
        val _tmpMatchScore: Double? = entity.matchScore
        if (_tmpMatchScore == null) {
          statement.bindNull(15)
        } else {
          statement.bindDouble(15, _tmpMatchScore)
        }
        val _tmpMatchedAtMs: Long? = entity.matchedAtMs
        if (_tmpMatchedAtMs == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpMatchedAtMs)
        }
        val _tmpLastAttemptMs: Long? = entity.lastAttemptMs
        if (_tmpLastAttemptMs == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpLastAttemptMs)
        }
        val _tmpLastErrorCode: String? = entity.lastErrorCode
        if (_tmpLastErrorCode == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpLastErrorCode)
        }
        statement.bindLong(19, entity.updatedAtMs)
        val _tmpFirstAirDate: String? = entity.firstAirDate
        if (_tmpFirstAirDate == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpFirstAirDate)
        }
        val _tmpVoteAverage: Double? = entity.voteAverage
        if (_tmpVoteAverage == null) {
          statement.bindNull(21)
        } else {
          statement.bindDouble(21, _tmpVoteAverage)
        }
        val _tmpVoteCount: Int? = entity.voteCount
        if (_tmpVoteCount == null) {
          statement.bindNull(22)
        } else {
          statement.bindLong(22, _tmpVoteCount.toLong())
        }
        val _tmpSeriesStatus: String? = entity.seriesStatus
        if (_tmpSeriesStatus == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpSeriesStatus)
        }
        statement.bindLong(24, entity.detailsAtMs)
        // Binds the key a second time for WHERE seriesKey = ?. If no row has that key, the update
        // changes nothing and does not fail.
        statement.bindText(25, entity.seriesKey)
      }
    })
  }

  /**
   * Runs as a write (isReadOnly false) inside a transaction (inTransaction true). The insert
   * attempt and any fallback update therefore commit together, and the change then reaches the
   * series_match watchers used by observe.
   */
  public override suspend fun upsert(entity: SeriesMatchEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSeriesMatchEntity.upsert(_connection, entity)
  }

  /**
   * The returned Flow runs the query when collected and again after each change to series_match,
   * the only table passed to createFlow. It emits null while no row has this key and the entity
   * once a row exists. For example, collecting before any upsert gives null, then the entity after
   * upsert, then null again after clear.
   */
  public override fun observe(seriesKey: String): Flow<SeriesMatchEntity?> {
    val _sql: String = "SELECT * FROM series_match WHERE seriesKey = ?"
    // The false argument means each run of the query is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("series_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, seriesKey)
        // Indexes are looked up by name in the SELECT * result, so reading does not depend on the
        // column order of the table. A column missing from the result throws here, before any row
        // is read.
        val _columnIndexOfSeriesKey: Int = getColumnIndexOrThrow(_stmt, "seriesKey")
        val _columnIndexOfMatchStatus: Int = getColumnIndexOrThrow(_stmt, "matchStatus")
        val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_stmt, "provider")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOriginalTitle: Int = getColumnIndexOrThrow(_stmt, "originalTitle")
        val _columnIndexOfTitleSearchKey: Int = getColumnIndexOrThrow(_stmt, "titleSearchKey")
        val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfFirstAirYear: Int = getColumnIndexOrThrow(_stmt, "firstAirYear")
        val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
        val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
        val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
        val _columnIndexOfPosterLocalPath: Int = getColumnIndexOrThrow(_stmt, "posterLocalPath")
        val _columnIndexOfBackdropLocalPath: Int = getColumnIndexOrThrow(_stmt, "backdropLocalPath")
        val _columnIndexOfMatchScore: Int = getColumnIndexOrThrow(_stmt, "matchScore")
        val _columnIndexOfMatchedAtMs: Int = getColumnIndexOrThrow(_stmt, "matchedAtMs")
        val _columnIndexOfLastAttemptMs: Int = getColumnIndexOrThrow(_stmt, "lastAttemptMs")
        val _columnIndexOfLastErrorCode: Int = getColumnIndexOrThrow(_stmt, "lastErrorCode")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _columnIndexOfFirstAirDate: Int = getColumnIndexOrThrow(_stmt, "firstAirDate")
        val _columnIndexOfVoteAverage: Int = getColumnIndexOrThrow(_stmt, "voteAverage")
        val _columnIndexOfVoteCount: Int = getColumnIndexOrThrow(_stmt, "voteCount")
        val _columnIndexOfSeriesStatus: Int = getColumnIndexOrThrow(_stmt, "seriesStatus")
        val _columnIndexOfDetailsAtMs: Int = getColumnIndexOrThrow(_stmt, "detailsAtMs")
        val _result: SeriesMatchEntity?
        if (_stmt.step()) {
          val _tmpSeriesKey: String
          // seriesKey and matchStatus are read without an isNull check because their entity fields
          // are non-null types.
          _tmpSeriesKey = _stmt.getText(_columnIndexOfSeriesKey)
          val _tmpMatchStatus: Int
          // toInt keeps the low 32 bits of the 64-bit value. Values written by this class come
          // from an Int, so they round-trip unchanged.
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
          val _tmpFirstAirYear: Int?
          if (_stmt.isNull(_columnIndexOfFirstAirYear)) {
            _tmpFirstAirYear = null
          } else {
            _tmpFirstAirYear = _stmt.getLong(_columnIndexOfFirstAirYear).toInt()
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
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          val _tmpFirstAirDate: String?
          if (_stmt.isNull(_columnIndexOfFirstAirDate)) {
            _tmpFirstAirDate = null
          } else {
            _tmpFirstAirDate = _stmt.getText(_columnIndexOfFirstAirDate)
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
          val _tmpSeriesStatus: String?
          if (_stmt.isNull(_columnIndexOfSeriesStatus)) {
            _tmpSeriesStatus = null
          } else {
            _tmpSeriesStatus = _stmt.getText(_columnIndexOfSeriesStatus)
          }
          val _tmpDetailsAtMs: Long
          _tmpDetailsAtMs = _stmt.getLong(_columnIndexOfDetailsAtMs)
          // Arguments are positional and must follow the parameter order of SeriesMatchEntity's
          // constructor. Here that order matches the column order used in the INSERT.
          _result = SeriesMatchEntity(_tmpSeriesKey,_tmpMatchStatus,_tmpProvider,_tmpExternalId,_tmpTitle,_tmpOriginalTitle,_tmpTitleSearchKey,_tmpOverview,_tmpFirstAirYear,_tmpGenres,_tmpPosterPath,_tmpBackdropPath,_tmpPosterLocalPath,_tmpBackdropLocalPath,_tmpMatchScore,_tmpMatchedAtMs,_tmpLastAttemptMs,_tmpLastErrorCode,_tmpUpdatedAtMs,_tmpFirstAirDate,_tmpVoteAverage,_tmpVoteCount,_tmpSeriesStatus,_tmpDetailsAtMs)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement on a match, on no match and on an exception
        // thrown while mapping.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of observe. It uses the same query and the same mapping, so any change to the
   * mapping has to be made in both places. It returns null when no row has the key.
   */
  public override suspend fun get(seriesKey: String): SeriesMatchEntity? {
    val _sql: String = "SELECT * FROM series_match WHERE seriesKey = ?"
    // Runs read-only (true) and without a transaction (false). It returns whatever the row holds
    // at the moment of the call and does not wait for later changes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, seriesKey)
        val _columnIndexOfSeriesKey: Int = getColumnIndexOrThrow(_stmt, "seriesKey")
        val _columnIndexOfMatchStatus: Int = getColumnIndexOrThrow(_stmt, "matchStatus")
        val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_stmt, "provider")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOriginalTitle: Int = getColumnIndexOrThrow(_stmt, "originalTitle")
        val _columnIndexOfTitleSearchKey: Int = getColumnIndexOrThrow(_stmt, "titleSearchKey")
        val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfFirstAirYear: Int = getColumnIndexOrThrow(_stmt, "firstAirYear")
        val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
        val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
        val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
        val _columnIndexOfPosterLocalPath: Int = getColumnIndexOrThrow(_stmt, "posterLocalPath")
        val _columnIndexOfBackdropLocalPath: Int = getColumnIndexOrThrow(_stmt, "backdropLocalPath")
        val _columnIndexOfMatchScore: Int = getColumnIndexOrThrow(_stmt, "matchScore")
        val _columnIndexOfMatchedAtMs: Int = getColumnIndexOrThrow(_stmt, "matchedAtMs")
        val _columnIndexOfLastAttemptMs: Int = getColumnIndexOrThrow(_stmt, "lastAttemptMs")
        val _columnIndexOfLastErrorCode: Int = getColumnIndexOrThrow(_stmt, "lastErrorCode")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _columnIndexOfFirstAirDate: Int = getColumnIndexOrThrow(_stmt, "firstAirDate")
        val _columnIndexOfVoteAverage: Int = getColumnIndexOrThrow(_stmt, "voteAverage")
        val _columnIndexOfVoteCount: Int = getColumnIndexOrThrow(_stmt, "voteCount")
        val _columnIndexOfSeriesStatus: Int = getColumnIndexOrThrow(_stmt, "seriesStatus")
        val _columnIndexOfDetailsAtMs: Int = getColumnIndexOrThrow(_stmt, "detailsAtMs")
        val _result: SeriesMatchEntity?
        if (_stmt.step()) {
          val _tmpSeriesKey: String
          _tmpSeriesKey = _stmt.getText(_columnIndexOfSeriesKey)
          val _tmpMatchStatus: Int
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
          val _tmpFirstAirYear: Int?
          if (_stmt.isNull(_columnIndexOfFirstAirYear)) {
            _tmpFirstAirYear = null
          } else {
            _tmpFirstAirYear = _stmt.getLong(_columnIndexOfFirstAirYear).toInt()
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
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          val _tmpFirstAirDate: String?
          if (_stmt.isNull(_columnIndexOfFirstAirDate)) {
            _tmpFirstAirDate = null
          } else {
            _tmpFirstAirDate = _stmt.getText(_columnIndexOfFirstAirDate)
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
          val _tmpSeriesStatus: String?
          if (_stmt.isNull(_columnIndexOfSeriesStatus)) {
            _tmpSeriesStatus = null
          } else {
            _tmpSeriesStatus = _stmt.getText(_columnIndexOfSeriesStatus)
          }
          val _tmpDetailsAtMs: Long
          _tmpDetailsAtMs = _stmt.getLong(_columnIndexOfDetailsAtMs)
          _result = SeriesMatchEntity(_tmpSeriesKey,_tmpMatchStatus,_tmpProvider,_tmpExternalId,_tmpTitle,_tmpOriginalTitle,_tmpTitleSearchKey,_tmpOverview,_tmpFirstAirYear,_tmpGenres,_tmpPosterPath,_tmpBackdropPath,_tmpPosterLocalPath,_tmpBackdropLocalPath,_tmpMatchScore,_tmpMatchedAtMs,_tmpLastAttemptMs,_tmpLastErrorCode,_tmpUpdatedAtMs,_tmpFirstAirDate,_tmpVoteAverage,_tmpVoteCount,_tmpSeriesStatus,_tmpDetailsAtMs)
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
   * Returns the subset of keys that have a row in series_match. For keys ["a","b","c"] with only
   * "a" and "c" stored, the result holds "a" and "c". There is no ORDER BY, so the result follows
   * SQLite's order, not the input order. A key passed twice comes back once, because each row
   * matches the IN list only once.
   */
  public override suspend fun existingKeys(keys: List<String>): List<String> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT seriesKey FROM series_match WHERE seriesKey IN (")
    val _inputSize: Int = keys.size
    // Appends one ? per key, separated by commas, so the placeholder count always equals
    // keys.size. An empty list appends nothing and gives IN (), which SQLite accepts and which
    // matches no rows, so the result is empty. The list must also stay within SQLite's limit on
    // bound parameters, or prepare fails.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Keys are bound in list order starting at index 1, so the k-th key fills the k-th
        // placeholder.
        for (_item: String in keys) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: String
          // Index 0 is used because seriesKey is the only column selected.
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists keys of rows that meet all three conditions: matchStatus is 1 or 3, externalId is not
   * NULL, and detailsAtMs is exactly 0. For example, a row with matchStatus 1, an externalId and
   * detailsAtMs 0 is listed. The same row with detailsAtMs 5, matchStatus 2 or a NULL externalId
   * is not.
   */
  public override suspend fun needingDetails(): List<String> {
    val _sql: String =
        "SELECT seriesKey FROM series_match WHERE matchStatus IN (1, 3) AND externalId IS NOT NULL AND detailsAtMs = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        // Each step returns one matching row. The loop ends when step() returns false, so a table
        // with no matches gives an empty list rather than null.
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row for this key. An unknown key deletes nothing and does not throw. It runs as a
   * write inside a transaction, so observe's Flow for this key then emits null.
   */
  public override suspend fun clear(seriesKey: String) {
    val _sql: String = "DELETE FROM series_match WHERE seriesKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, seriesKey)
        // step() is called once because a DELETE returns no rows. Its Boolean result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lets Room ask which type converters this class needs.
   */
  public companion object {
    /**
     * Returns an empty list because every entity field is bound and read directly as text, integer
     * or real, with no custom converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
