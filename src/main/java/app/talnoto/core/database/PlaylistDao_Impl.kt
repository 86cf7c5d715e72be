/*
 * Implements PlaylistDao with hand-written statements over the playlist and playlist_track tables.
 * Writes run through performSuspending as transactions, and one-off reads run read-only. The
 * playlist list and a playlist's tracks are Flows from createFlow, which re-run when any table
 * they name changes. Entries go through two adapters that share one SQL statement and differ only
 * in the conflict verb: ABORT for new entries, REPLACE to rewrite existing ones by entryId.
 * updatedAtMs, which rename and touch set, orders the playlist list newest first, and writes that
 * bind only Long values share execute.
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
public class PlaylistDao_Impl(
  private val __db: RoomDatabase,
) : PlaylistDao {
  private val __insertAdapterOfPlaylistEntity: EntityInsertAdapter<PlaylistEntity> =
      object : EntityInsertAdapter<PlaylistEntity>() {
    // nullif lets a playlist with id 0 get a new rowid, which insert then returns.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `playlist` (`id`,`name`,`createdAtMs`,`updatedAtMs`) VALUES (nullif(?, 0),?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindLong(3, entity.createdAtMs)
      statement.bindLong(4, entity.updatedAtMs)
    }
  }

  /**
   * With OR ABORT, an entry whose entryId already exists fails the insert instead of replacing it.
   */
  private val __insertAdapterOfPlaylistTrackEntity: EntityInsertAdapter<PlaylistTrackEntity> =
      playlistTrackAdapter("INSERT OR ABORT")

  /**
   * OR REPLACE removes any row that conflicts on entryId before inserting, so updateEntries
   * rewrites those entries, for example with new positions.
   */
  private val __insertAdapterOfPlaylistTrackEntity_1: EntityInsertAdapter<PlaylistTrackEntity> =
      playlistTrackAdapter("INSERT OR REPLACE")

  /**
   * The verb is spliced in front of the INSERT text; everything else about the two adapters is
   * identical.
   */
  private fun playlistTrackAdapter(verb: String) = object : EntityInsertAdapter<PlaylistTrackEntity>() {
    protected override fun createQuery(): String =
        "$verb INTO `playlist_track` (`entryId`,`playlistId`,`position`,`trackId`) VALUES (nullif(?, 0),?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PlaylistTrackEntity) {
      statement.bindLong(1, entity.entryId)
      statement.bindLong(2, entity.playlistId)
      statement.bindLong(3, entity.position.toLong())
      statement.bindLong(4, entity.trackId)
    }
  }

  /**
   * insertAndReturnId gives the row's rowid, which is the new id when the playlist was passed with
   * id 0.
   */
  public override suspend fun insert(playlist: PlaylistEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistEntity.insertAndReturnId(_connection, playlist)
  }

  public override suspend fun insertEntries(entries: List<PlaylistTrackEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistTrackEntity.insert(_connection, entries)
  }

  public override suspend fun updateEntries(entries: List<PlaylistTrackEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistTrackEntity_1.insert(_connection, entries)
  }

  /**
   * The LEFT JOIN keeps empty playlists, and COUNT(pt.entryId) skips the NULL from an unmatched
   * join, so they show 0 tracks rather than 1.
   */
  public override fun playlists(): Flow<List<PlaylistRow>> {
    val _sql: String = """
        |SELECT p.id, p.name, COUNT(pt.entryId) AS trackCount
        |        FROM playlist p
        |        LEFT JOIN playlist_track pt ON pt.playlistId = p.id
        |        GROUP BY p.id
        |        ORDER BY p.updatedAtMs DESC
        """.trimMargin()
    // playlist_track is listed so that adding or removing entries refreshes the counts as well as
    // the names.
    return createFlow(__db, false, arrayOf("playlist", "playlist_track")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<PlaylistRow> = mutableListOf()
        while (_stmt.step()) {
          // Columns are read by position, so they must match the SELECT order: id, name,
          // trackCount.
          _result.add(PlaylistRow(_stmt.getLong(0), _stmt.getText(1), _stmt.getLong(2).toInt()))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The join goes through playlist entries, so a track added twice comes back twice, in position
   * order.
   */
  public override fun playlistTracks(playlistId: Long): Flow<List<TrackRow>> {
    val _sql: String = TRACK_SELECT + """
        |        JOIN playlist_track pt ON pt.trackId = t.id
        |        WHERE pt.playlistId = ?
        |        ORDER BY pt.position
        """.trimMargin()
    // Each table named here triggers a re-query when it changes.
    return createFlow(__db, false, arrayOf("album_match", "playlist_track", "track", "artist", "album",
        "track_user_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, playlistId)
        readTrackRows(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun entries(playlistId: Long): List<PlaylistTrackEntity> {
    val _sql: String = "SELECT * FROM playlist_track WHERE playlistId = ? ORDER BY position"
    // A read-only call without a transaction, because it only reads entries.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, playlistId)
        val _columnIndexOfEntryId: Int = getColumnIndexOrThrow(_stmt, "entryId")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfTrackId: Int = getColumnIndexOrThrow(_stmt, "trackId")
        val _result: MutableList<PlaylistTrackEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(PlaylistTrackEntity(_stmt.getLong(_columnIndexOfEntryId),
              _stmt.getLong(_columnIndexOfPlaylistId), _stmt.getLong(_columnIndexOfPosition).toInt(),
              _stmt.getLong(_columnIndexOfTrackId)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * MAX over no rows still gives one row holding NULL, so an empty playlist yields null; positions
   * 0, 1 and 4 yield 4.
   */
  public override suspend fun maxPosition(playlistId: Long): Int? {
    val _sql: String = "SELECT MAX(position) FROM playlist_track WHERE playlistId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, playlistId)
        if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0).toInt() else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs through execute with the id as placeholder 1.
   */
  public override suspend fun delete(id: Long): Unit = execute("DELETE FROM playlist WHERE id = ?", id)

  /**
   * Setting updatedAtMs on a rename moves the playlist to the top of playlists().
   */
  public override suspend fun rename(id: Long, name: String, nowMs: Long) {
    val _sql: String = "UPDATE playlist SET name = ?, updatedAtMs = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, name)
        _stmt.bindLong(2, nowMs)
        _stmt.bindLong(3, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only updatedAtMs, which has the same effect on the ordering without a rename;
   * arguments bind in order, nowMs at 1 and id at 2.
   */
  public override suspend fun touch(id: Long, nowMs: Long): Unit =
      execute("UPDATE playlist SET updatedAtMs = ? WHERE id = ?", nowMs, id)

  public override suspend fun deleteEntry(entryId: Long): Unit =
      execute("DELETE FROM playlist_track WHERE entryId = ?", entryId)

  /** Runs one write statement with its Long arguments bound in order. */
  private suspend fun execute(_sql: String, vararg args: Long) {
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite placeholders are numbered from 1, hence i + 1.
        args.forEachIndexed { i, arg -> _stmt.bindLong(i + 1, arg) }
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
