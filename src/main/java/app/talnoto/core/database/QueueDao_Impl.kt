/*
 * Implements QueueDao by binding entity fields to SQLite statements and running each call through
 * performSuspending. Inserts, the upsert and the delete run as writes inside a transaction, and
 * the two SELECTs run as read-only calls. Booleans are stored as 0 or 1, and Ints are widened to
 * Long on bind and narrowed back with toInt on read. Statements prepared in the query methods are
 * closed in finally blocks.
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

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class QueueDao_Impl(
  __db: RoomDatabase,
) : QueueDao {
  /**
   * Database whose connections every method borrows through performSuspending.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfQueueItemEntity: EntityInsertAdapter<QueueItemEntity>

  private val __upsertAdapterOfPlaybackStateEntity: EntityUpsertAdapter<PlaybackStateEntity>
  init {
    this.__db = __db
    // Plain INSERT OR ABORT, so a row whose position already exists throws a constraint error out
    // of insertItems.
    this.__insertAdapterOfQueueItemEntity = object : EntityInsertAdapter<QueueItemEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `queue_item` (`position`,`trackId`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: QueueItemEntity) {
        statement.bindLong(1, entity.position.toLong())
        statement.bindLong(2, entity.trackId)
      }
    }
    // Upsert tries the insert first and, when it fails because the id already exists, runs the
    // update instead. With the default id of 1, the first save creates that row and later saves
    // overwrite it.
    this.__upsertAdapterOfPlaybackStateEntity = EntityUpsertAdapter<PlaybackStateEntity>(object :
        EntityInsertAdapter<PlaybackStateEntity>() {
        // There is no OR clause, so a duplicate id raises the constraint error the upsert relies
        // on to fall back.
        protected override fun createQuery(): String = "INSERT INTO `playback_state` (`id`,`currentIndex`,`positionMs`,`shuffle`,`repeat`,`updatedAtMs`) VALUES (?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: PlaybackStateEntity) {
          statement.bindLong(1, entity.id.toLong())
          statement.bindLong(2, entity.currentIndex.toLong())
          statement.bindLong(3, entity.positionMs)
          // SQLite has no boolean type, so shuffle is stored as 1 or 0.
          val _tmp: Int = if (entity.shuffle) 1 else 0
          statement.bindLong(4, _tmp.toLong())
          statement.bindLong(5, entity.repeat.toLong())
          statement.bindLong(6, entity.updatedAtMs)
        }
      }, object : EntityDeleteOrUpdateAdapter<PlaybackStateEntity>() {
        protected override fun createQuery(): String = "UPDATE `playback_state` SET `id` = ?,`currentIndex` = ?,`positionMs` = ?,`shuffle` = ?,`repeat` = ?,`updatedAtMs` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: PlaybackStateEntity) {
          statement.bindLong(1, entity.id.toLong())
          statement.bindLong(2, entity.currentIndex.toLong())
          statement.bindLong(3, entity.positionMs)
          val _tmp: Int = if (entity.shuffle) 1 else 0
          statement.bindLong(4, _tmp.toLong())
          statement.bindLong(5, entity.repeat.toLong())
          statement.bindLong(6, entity.updatedAtMs)
          // The seventh argument fills WHERE id = ?, matching the row by the same id it rewrites.
          statement.bindLong(7, entity.id.toLong())
        }
      })
  }

  /**
   * The arguments mean not read-only and in a transaction, so the items are inserted together.
   */
  public override suspend fun insertItems(
    items: List<QueueItemEntity>,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfQueueItemEntity.insert(_connection, items)
  }

  public override suspend fun upsertState(state: PlaybackStateEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfPlaybackStateEntity.upsert(_connection, state)
  }

  /**
   * Rows come back ascending by position, so list order equals queue order.
   */
  public override suspend fun items(): List<QueueItemEntity> {
    val _sql: String = "SELECT * FROM queue_item ORDER BY position"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Looking columns up by name makes SELECT * independent of column order, and a missing
        // column throws.
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfTrackId: Int = getColumnIndexOrThrow(_stmt, "trackId")
        val _result: MutableList<QueueItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: QueueItemEntity
          val _tmpPosition: Int
          // Positions are read as Long and narrowed with toInt, matching how they were widened on
          // bind.
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpTrackId: Long
          _tmpTrackId = _stmt.getLong(_columnIndexOfTrackId)
          _item = QueueItemEntity(_tmpPosition,_tmpTrackId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally, so the statement is released even when a lookup or step throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns null until the first upsertState, and reads only the row with id 1.
   */
  public override suspend fun state(): PlaybackStateEntity? {
    val _sql: String = "SELECT * FROM playback_state WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCurrentIndex: Int = getColumnIndexOrThrow(_stmt, "currentIndex")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _columnIndexOfShuffle: Int = getColumnIndexOrThrow(_stmt, "shuffle")
        val _columnIndexOfRepeat: Int = getColumnIndexOrThrow(_stmt, "repeat")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        // When step() returns false there is no row, and the result becomes null.
        val _result: PlaybackStateEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpCurrentIndex: Int
          _tmpCurrentIndex = _stmt.getLong(_columnIndexOfCurrentIndex).toInt()
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpShuffle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfShuffle).toInt()
          // Any non-zero value reads as true, not just the 1 written on bind.
          _tmpShuffle = _tmp != 0
          val _tmpRepeat: Int
          _tmpRepeat = _stmt.getLong(_columnIndexOfRepeat).toInt()
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _result = PlaybackStateEntity(_tmpId,_tmpCurrentIndex,_tmpPositionMs,_tmpShuffle,_tmpRepeat,_tmpUpdatedAtMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearItems() {
    val _sql: String = "DELETE FROM queue_item"
    // Runs as a write in a transaction, like the inserts.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step() runs the DELETE, which produces no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps to Int, Long or Boolean without a TypeConverter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
