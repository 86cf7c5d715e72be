/*
 * Backs the UserDataDao queries on Room. Writes go through adapters built once per instance. Reads
 * prepare a statement, bind the track id, step it and close it in finally. Per-track user data is
 * written with one shared column list and binder, used by a plain insert, an insert that ignores
 * conflicts and the update half of an upsert, so the placeholder order in TRACK_USER_DATA_COLUMNS
 * and bindTrackUserData must stay in step. Writes run in a transaction on a writable connection;
 * reads are read-only and run outside a transaction.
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

/**
 * Column list and eight placeholders shared by both track_user_data inserts; the Nth column takes
 * placeholder N from bindTrackUserData.
 */
private const val TRACK_USER_DATA_COLUMNS =
    "(`trackId`,`rating`,`favorite`,`playCount`,`skipCount`,`lastPlayedMs`,`updatedAtMs`,`notes`) VALUES (?,?,?,?,?,?,?,?)"

/** Binds placeholders 1 to 8 in column order. */
private fun bindTrackUserData(statement: SQLiteStatement, entity: TrackUserDataEntity) {
  statement.bindLong(1, entity.trackId)
  statement.bindLong(2, entity.rating.toLong())
  // favorite is stored as 1 or 0, and get maps any nonzero value back to true.
  statement.bindLong(3, if (entity.favorite) 1L else 0L)
  statement.bindLong(4, entity.playCount.toLong())
  statement.bindLong(5, entity.skipCount.toLong())
  // The nullable fields lastPlayedMs and notes are bound as SQL NULL when null.
  val _tmpLastPlayedMs: Long? = entity.lastPlayedMs
  if (_tmpLastPlayedMs == null) {
    statement.bindNull(6)
  } else {
    statement.bindLong(6, _tmpLastPlayedMs)
  }
  statement.bindLong(7, entity.updatedAtMs)
  val _tmpNotes: String? = entity.notes
  if (_tmpNotes == null) {
    statement.bindNull(8)
  } else {
    statement.bindText(8, _tmpNotes)
  }
}

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class UserDataDao_Impl(
  private val __db: RoomDatabase,
) : UserDataDao {
  private val __insertAdapterOfPlayEventEntity: EntityInsertAdapter<PlayEventEntity> =
      object : EntityInsertAdapter<PlayEventEntity>() {
    // nullif turns an id of 0 into NULL, so an event built with id 0 does not insert the literal
    // key 0; OR ABORT makes a constraint failure throw.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `play_event` (`id`,`trackId`,`startedAtMs`,`playedMs`,`durationMs`,`completed`,`skipped`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PlayEventEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.trackId)
      statement.bindLong(3, entity.startedAtMs)
      statement.bindLong(4, entity.playedMs)
      statement.bindLong(5, entity.durationMs)
      statement.bindLong(6, if (entity.completed) 1L else 0L)
      statement.bindLong(7, if (entity.skipped) 1L else 0L)
    }
  }

  /** OR IGNORE leaves an existing row untouched and returns -1 for it. */
  private val __insertIgnoreAdapterOfTrackUserDataEntity: EntityInsertAdapter<TrackUserDataEntity> =
      trackUserDataAdapter("INSERT OR IGNORE")

  /**
   * Room's upsert adapter tries the plain INSERT first and, on a unique-key conflict, runs this
   * UPDATE for the same entity.
   */
  private val __upsertAdapterOfTrackUserDataEntity: EntityUpsertAdapter<TrackUserDataEntity> =
      EntityUpsertAdapter<TrackUserDataEntity>(trackUserDataAdapter("INSERT"), object : EntityDeleteOrUpdateAdapter<TrackUserDataEntity>() {
    protected override fun createQuery(): String =
        "UPDATE `track_user_data` SET `trackId` = ?,`rating` = ?,`favorite` = ?,`playCount` = ?,`skipCount` = ?,`lastPlayedMs` = ?,`updatedAtMs` = ?,`notes` = ? WHERE `trackId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: TrackUserDataEntity) {
      bindTrackUserData(statement, entity)
      // Placeholder 9 is the WHERE key; placeholders 1 to 8 set every column, trackId included, to
      // the entity's values.
      statement.bindLong(9, entity.trackId)
    }
  })

  /**
   * Builds an insert adapter whose SQL starts with verb: "INSERT OR IGNORE" gives INSERT OR IGNORE
   * INTO `track_user_data` followed by the shared column list. It reads no instance state, so the
   * field initialisers above can call it.
   */
  private fun trackUserDataAdapter(verb: String) = object : EntityInsertAdapter<TrackUserDataEntity>() {
    protected override fun createQuery(): String = "$verb INTO `track_user_data` $TRACK_USER_DATA_COLUMNS"

    protected override fun bind(statement: SQLiteStatement, entity: TrackUserDataEntity) =
        bindTrackUserData(statement, entity)
  }

  public override suspend fun upsert(entity: TrackUserDataEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTrackUserDataEntity.upsert(_connection, entity)
  }

  public override suspend fun insertEvent(event: PlayEventEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlayEventEntity.insertAndReturnId(_connection, event)
  }

  /**
   * Lets a caller make sure a row exists without changing its values; the returned id tells a
   * created row from a kept one.
   */
  public override suspend fun ensureRow(entity: TrackUserDataEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertIgnoreAdapterOfTrackUserDataEntity.insertAndReturnId(_connection, entity)
  }

  public override suspend fun `get`(trackId: Long): TrackUserDataEntity? {
    val _sql: String = "SELECT * FROM track_user_data WHERE trackId = ?"
    // Column indices are looked up by name in the SELECT * result, so they don't depend on column
    // order; a missing column throws.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, trackId)
        val _columnIndexOfTrackId: Int = getColumnIndexOrThrow(_stmt, "trackId")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "favorite")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfSkipCount: Int = getColumnIndexOrThrow(_stmt, "skipCount")
        val _columnIndexOfLastPlayedMs: Int = getColumnIndexOrThrow(_stmt, "lastPlayedMs")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: TrackUserDataEntity?
        if (_stmt.step()) {
          val _tmpLastPlayedMs: Long? =
              if (_stmt.isNull(_columnIndexOfLastPlayedMs)) null else _stmt.getLong(_columnIndexOfLastPlayedMs)
          val _tmpNotes: String? =
              if (_stmt.isNull(_columnIndexOfNotes)) null else _stmt.getText(_columnIndexOfNotes)
          _result = TrackUserDataEntity(_stmt.getLong(_columnIndexOfTrackId),
              _stmt.getLong(_columnIndexOfRating).toInt(), _stmt.getLong(_columnIndexOfFavorite) != 0L,
              _stmt.getLong(_columnIndexOfPlayCount).toInt(), _stmt.getLong(_columnIndexOfSkipCount).toInt(),
              _tmpLastPlayedMs, _stmt.getLong(_columnIndexOfUpdatedAtMs), _tmpNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun eventCount(trackId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM play_event WHERE trackId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, trackId)
        // COUNT(*) always gives one row; the 0 branch only covers a step that yields none. The
        // Long count is cut to Int.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun notes(trackId: Long): String? {
    val _sql: String = "SELECT notes FROM track_user_data WHERE trackId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, trackId)
        // Null both when the track has no row and when its notes column is NULL; callers can't
        // tell these apart.
        if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column here is bound and read as Long or String with no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
