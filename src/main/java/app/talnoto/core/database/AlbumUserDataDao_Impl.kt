/*
 * Runs the album_user_data queries against a RoomDatabase connection. Writes go through an upsert
 * adapter that pairs an INSERT with an UPDATE matched on albumId. Reads prepare a statement, bind
 * the id, map the first row if one exists to an AlbumUserDataEntity, and then close the statement.
 * Both paths run inside performSuspending, so callers suspend instead of handling the connection
 * themselves.
 */
package app.talnoto.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.collections.emptyList
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class AlbumUserDataDao_Impl(
  private val __db: RoomDatabase,
) : AlbumUserDataDao {
  private val __upsertAdapterOfAlbumUserDataEntity: EntityUpsertAdapter<AlbumUserDataEntity>
  init {
    // The upsert adapter tries the insert first and falls back to the update when the primary key
    // already exists.
    this.__upsertAdapterOfAlbumUserDataEntity = EntityUpsertAdapter<AlbumUserDataEntity>(object :
        EntityInsertAdapter<AlbumUserDataEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `album_user_data` (`albumId`,`rating`,`favorite`,`notes`,`updatedAtMs`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AlbumUserDataEntity) {
        statement.bindLong(1, entity.albumId)
        statement.bindLong(2, entity.rating.toLong())
        // SQLite has no boolean type, so favorite is stored as 1 or 0, and get reads any nonzero
        // value back as true.
        val _tmp: Int = if (entity.favorite) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        // bindText takes a non-null string, so null notes are bound as SQL NULL instead.
        if (entity.notes == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, entity.notes)
        }
        statement.bindLong(5, entity.updatedAtMs)
      }
    }, object : EntityDeleteOrUpdateAdapter<AlbumUserDataEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `album_user_data` SET `albumId` = ?,`rating` = ?,`favorite` = ?,`notes` = ?,`updatedAtMs` = ? WHERE `albumId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AlbumUserDataEntity) {
        statement.bindLong(1, entity.albumId)
        statement.bindLong(2, entity.rating.toLong())
        val _tmp: Int = if (entity.favorite) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        if (entity.notes == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, entity.notes)
        }
        statement.bindLong(5, entity.updatedAtMs)
        // The sixth placeholder is the WHERE key, bound to the same albumId, so the update
        // rewrites the existing row in place without changing its key.
        statement.bindLong(6, entity.albumId)
      }
    })
  }

  public override suspend fun upsert(entity: AlbumUserDataEntity) {
    // Runs as a write inside a transaction, so the insert attempt and any fallback update commit
    // together.
    return performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfAlbumUserDataEntity.upsert(_connection, entity)
    }
  }

  public override suspend fun `get`(albumId: Long): AlbumUserDataEntity? {
    val _sql: String = "SELECT * FROM album_user_data WHERE albumId = ?"
    // Read-only access with no transaction, since this is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        // Columns are looked up by name rather than position, and a missing column throws instead
        // of reading the wrong field.
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "favorite")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: AlbumUserDataEntity?
        if (_stmt.step()) {
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
          val _tmpRating: Int
          // Rating is read as a 64-bit integer and narrowed to Int to match the entity field.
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
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _result = AlbumUserDataEntity(_tmpAlbumId,_tmpRating,_tmpFavorite,_tmpNotes,_tmpUpdatedAtMs)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closes the statement on both the return path and the exception path.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column is an integer or text, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
