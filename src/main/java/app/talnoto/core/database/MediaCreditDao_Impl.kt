/*
 * Implements MediaCreditDao on a RoomDatabase with prepared statements. insertAll and clear run
 * through performSuspending as writes; observe returns a Flow from createFlow that re-runs its
 * query when the media_credit table changes, and maps every row to a MediaCreditEntity. Each
 * statement is prepared per call and closed in a finally block, so a failing bind or step doesn't
 * leave it open. Replacing one owner's credits means calling clear and then insertAll, which run
 * as two separate calls.
 */
package app.talnoto.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MediaCreditDao_Impl(
  private val __db: RoomDatabase,
) : MediaCreditDao {
  private val __insertAdapterOfMediaCreditEntity: EntityInsertAdapter<MediaCreditEntity> =
      object : EntityInsertAdapter<MediaCreditEntity>() {
    // nullif lets an id of 0 get a fresh rowid; OR ABORT makes a duplicate non-zero id fail the
    // insert.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `media_credit` (`id`,`ownerType`,`ownerKey`,`role`,`name`,`character`,`profilePath`,`position`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: MediaCreditEntity) {
      statement.bindLong(1, entity.id)
      // ownerType and role are Ints stored as INTEGER, and they are read back with toInt.
      statement.bindLong(2, entity.ownerType.toLong())
      statement.bindText(3, entity.ownerKey)
      statement.bindLong(4, entity.role.toLong())
      statement.bindText(5, entity.name)
      // character and profilePath are optional; a null binds SQL NULL, which observe reads back as
      // null.
      val _tmpCharacter: String? = entity.character
      if (_tmpCharacter == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpCharacter)
      }
      val _tmpProfilePath: String? = entity.profilePath
      if (_tmpProfilePath == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpProfilePath)
      }
      statement.bindLong(8, entity.position.toLong())
    }
  }

  /**
   * The whole list goes through one adapter call inside one write transaction, so a failing row
   * aborts the batch.
   */
  public override suspend fun insertAll(credits: List<MediaCreditEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMediaCreditEntity.insert(_connection, credits)
  }

  public override fun observe(ownerType: Int, ownerKey: String): Flow<List<MediaCreditEntity>> {
    val _sql: String =
        "SELECT * FROM media_credit WHERE ownerType = ? AND ownerKey = ? ORDER BY position, id"
    // Naming media_credit as the observed table makes the query re-run after any write to it,
    // including writes for other owners.
    return createFlow(__db, false, arrayOf("media_credit")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, ownerType.toLong())
        _stmt.bindText(2, ownerKey)
        // Indices are looked up by column name, so the column order of SELECT * doesn't matter; a
        // missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerType: Int = getColumnIndexOrThrow(_stmt, "ownerType")
        val _columnIndexOfOwnerKey: Int = getColumnIndexOrThrow(_stmt, "ownerKey")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCharacter: Int = getColumnIndexOrThrow(_stmt, "character")
        val _columnIndexOfProfilePath: Int = getColumnIndexOrThrow(_stmt, "profilePath")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _result: MutableList<MediaCreditEntity> = mutableListOf()
        // Rows come in position order, with ties broken by id so the order stays stable.
        while (_stmt.step()) {
          val _tmpCharacter: String? =
              if (_stmt.isNull(_columnIndexOfCharacter)) null else _stmt.getText(_columnIndexOfCharacter)
          val _tmpProfilePath: String? =
              if (_stmt.isNull(_columnIndexOfProfilePath)) null else _stmt.getText(_columnIndexOfProfilePath)
          // Stored Longs are narrowed back to Int for ownerType, role and position.
          _result.add(MediaCreditEntity(_stmt.getLong(_columnIndexOfId),
              _stmt.getLong(_columnIndexOfOwnerType).toInt(), _stmt.getText(_columnIndexOfOwnerKey),
              _stmt.getLong(_columnIndexOfRole).toInt(), _stmt.getText(_columnIndexOfName), _tmpCharacter,
              _tmpProfilePath, _stmt.getLong(_columnIndexOfPosition).toInt()))
        }
        // An owner with no credits gives an empty list, not null.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(ownerType: Int, ownerKey: String) {
    val _sql: String = "DELETE FROM media_credit WHERE ownerType = ? AND ownerKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, ownerType.toLong())
        _stmt.bindText(2, ownerKey)
        // A single step runs the delete; matching no rows is not an error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because every column binds as a Long or as text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
