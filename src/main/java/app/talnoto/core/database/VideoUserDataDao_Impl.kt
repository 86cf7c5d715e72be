/*
 * Reads and writes per-video user state in the `video_user_data` table through Room. The
 * constructor builds one upsert adapter from an INSERT statement and an UPDATE statement keyed on
 * `videoId`. `upsert` runs that adapter on a writable connection inside a transaction. `get` runs
 * a read-only SELECT and maps at most one row back into `VideoUserDataEntity`. Both write paths
 * bind the same nine columns in the same order, store booleans as 0/1 and store absent timestamps
 * as SQL NULL, which is the encoding `get` decodes.
 */
package app.talnoto.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

public class VideoUserDataDao_Impl(
  __db: RoomDatabase,
) : VideoUserDataDao {
  private val __db: RoomDatabase

  /**
   * Room's upsert adapter tries the insert first and switches to the update statement when the
   * insert hits a primary-key conflict, so callers never need to check whether a row already
   * exists.
   */
  private val __upsertAdapterOfVideoUserDataEntity: EntityUpsertAdapter<VideoUserDataEntity>

  init {
    this.__db = __db
    this.__upsertAdapterOfVideoUserDataEntity = EntityUpsertAdapter<VideoUserDataEntity>(object : EntityInsertAdapter<VideoUserDataEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `video_user_data` (`videoId`,`resumePositionMs`,`resumeDurationMs`,`watched`,`watchedAtMs`,`playCount`,`lastPlayedMs`,`favorite`,`updatedAtMs`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: VideoUserDataEntity) {
        statement.bindLong(1, entity.videoId)
        statement.bindLong(2, entity.resumePositionMs)
        statement.bindLong(3, entity.resumeDurationMs)
        // SQLite has no boolean type, so `true` binds 1 and `false` binds 0, and `get` later
        // treats any nonzero value as true.
        val _tmp: Int = if (entity.watched) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        // A null `watchedAtMs` binds SQL NULL rather than 0, which keeps "never set" distinct from
        // a timestamp of zero when the row is read back.
        val _tmpWatchedAtMs: Long? = entity.watchedAtMs
        if (_tmpWatchedAtMs == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpWatchedAtMs)
        }
        // `playCount` is an `Int` but statements bind only longs, so it is widened here and
        // narrowed again with `toInt` in `get`.
        statement.bindLong(6, entity.playCount.toLong())
        val _tmpLastPlayedMs: Long? = entity.lastPlayedMs
        if (_tmpLastPlayedMs == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpLastPlayedMs)
        }
        val _tmp_1: Int = if (entity.favorite) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        statement.bindLong(9, entity.updatedAtMs)
      }
    }, object : EntityDeleteOrUpdateAdapter<VideoUserDataEntity>() {
      // The statement has ten placeholders: the nine SET columns and then the `videoId` in the
      // WHERE clause.
      protected override fun createQuery(): String = "UPDATE `video_user_data` SET `videoId` = ?,`resumePositionMs` = ?,`resumeDurationMs` = ?,`watched` = ?,`watchedAtMs` = ?,`playCount` = ?,`lastPlayedMs` = ?,`favorite` = ?,`updatedAtMs` = ? WHERE `videoId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: VideoUserDataEntity) {
        statement.bindLong(1, entity.videoId)
        statement.bindLong(2, entity.resumePositionMs)
        statement.bindLong(3, entity.resumeDurationMs)
        val _tmp: Int = if (entity.watched) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmpWatchedAtMs: Long? = entity.watchedAtMs
        if (_tmpWatchedAtMs == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpWatchedAtMs)
        }
        statement.bindLong(6, entity.playCount.toLong())
        val _tmpLastPlayedMs: Long? = entity.lastPlayedMs
        if (_tmpLastPlayedMs == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpLastPlayedMs)
        }
        val _tmp_1: Int = if (entity.favorite) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        statement.bindLong(9, entity.updatedAtMs)
        // Slot 10 is bound to the same `videoId` as slot 1, so the update rewrites the existing
        // row's fields without changing its key.
        statement.bindLong(10, entity.videoId)
      }
    })
  }

  /**
   * The two flags mean not read-only and inside a transaction, so the insert attempt and any
   * fallback update run as one unit.
   */
  override suspend fun upsert(entity: VideoUserDataEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfVideoUserDataEntity.upsert(_connection, entity)
  }

  override suspend fun `get`(videoId: Long): VideoUserDataEntity? {
    val _sql: String = "SELECT * FROM video_user_data WHERE videoId = ?"
    // The two flags mean read-only and no transaction, which is enough for a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, videoId)
        // Columns are located by name, so a missing column throws instead of silently reading the
        // wrong position.
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfResumePositionMs: Int = getColumnIndexOrThrow(_stmt, "resumePositionMs")
        val _columnIndexOfResumeDurationMs: Int = getColumnIndexOrThrow(_stmt, "resumeDurationMs")
        val _columnIndexOfWatched: Int = getColumnIndexOrThrow(_stmt, "watched")
        val _columnIndexOfWatchedAtMs: Int = getColumnIndexOrThrow(_stmt, "watchedAtMs")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfLastPlayedMs: Int = getColumnIndexOrThrow(_stmt, "lastPlayedMs")
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "favorite")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: VideoUserDataEntity?
        if (_stmt.step()) {
          val _tmpVideoId: Long
          _tmpVideoId = _stmt.getLong(_columnIndexOfVideoId)
          val _tmpResumePositionMs: Long
          _tmpResumePositionMs = _stmt.getLong(_columnIndexOfResumePositionMs)
          val _tmpResumeDurationMs: Long
          _tmpResumeDurationMs = _stmt.getLong(_columnIndexOfResumeDurationMs)
          val _tmpWatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfWatched).toInt()
          // The stored integer is decoded by comparing it with zero. For example, 1 becomes `true`
          // and 0 becomes `false`.
          _tmpWatched = _tmp != 0
          val _tmpWatchedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfWatchedAtMs)) {
            _tmpWatchedAtMs = null
          } else {
            _tmpWatchedAtMs = _stmt.getLong(_columnIndexOfWatchedAtMs)
          }
          val _tmpPlayCount: Int
          _tmpPlayCount = _stmt.getLong(_columnIndexOfPlayCount).toInt()
          val _tmpLastPlayedMs: Long?
          if (_stmt.isNull(_columnIndexOfLastPlayedMs)) {
            _tmpLastPlayedMs = null
          } else {
            _tmpLastPlayedMs = _stmt.getLong(_columnIndexOfLastPlayedMs)
          }
          val _tmpFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp_1 != 0
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _result = VideoUserDataEntity(
              videoId = _tmpVideoId,
              resumePositionMs = _tmpResumePositionMs,
              resumeDurationMs = _tmpResumeDurationMs,
              watched = _tmpWatched,
              watchedAtMs = _tmpWatchedAtMs,
              playCount = _tmpPlayCount,
              lastPlayedMs = _tmpLastPlayedMs,
              favorite = _tmpFavorite,
              updatedAtMs = _tmpUpdatedAtMs,
          )
        } else {
          // An unknown `videoId` yields null rather than an entity filled with defaults.
          _result = null
        }
        return@performSuspending _result
      } finally {
        // The statement is closed on every path, including when a column lookup or step throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * This returns no converters because every column maps to a primitive or a nullable `Long`.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
