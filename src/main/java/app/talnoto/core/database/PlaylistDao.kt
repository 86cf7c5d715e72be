/*
 * Reads and writes user playlists and their ordered entries. The two Flow queries re-emit as their
 * tables change, while the suspend calls edit rows. Track order within a playlist comes only from
 * the position values callers write.
 */
package app.talnoto.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaylistDao {
    /** Playlists with their live track counts, most-recently-updated first. */
    @Query(
        """
        SELECT p.id, p.name, COUNT(pt.entryId) AS trackCount
        FROM playlist p
        LEFT JOIN playlist_track pt ON pt.playlistId = p.id
        GROUP BY p.id
        ORDER BY p.updatedAtMs DESC
        """,
    )
    /**
     * The LEFT JOIN keeps empty playlists, and COUNT over entryId gives them 0 rather than 1.
     */
    fun playlists(): Flow<List<PlaylistRow>>

    /** Resolved playlist tracks in position order. */
    @Query(
        TRACK_SELECT + """
        JOIN playlist_track pt ON pt.trackId = t.id
        WHERE pt.playlistId = :playlistId
        ORDER BY pt.position
        """,
    )
    fun playlistTracks(playlistId: Long): Flow<List<TrackRow>>

    @Insert
    suspend fun insert(playlist: PlaylistEntity): Long

    @Insert
    suspend fun insertEntries(entries: List<PlaylistTrackEntity>)

    /**
     * The CASCADE foreign key on playlist_track removes this playlist's entries along with it.
     */
    @Query("DELETE FROM playlist WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("UPDATE playlist SET name = :name, updatedAtMs = :nowMs WHERE id = :id")
    suspend fun rename(id: Long, name: String, nowMs: Long)

    @Query("UPDATE playlist SET updatedAtMs = :nowMs WHERE id = :id")
    suspend fun touch(id: Long, nowMs: Long)

    /**
     * REPLACE is keyed on entryId, so passing existing entries with new positions overwrites those
     * rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateEntries(entries: List<PlaylistTrackEntity>)

    @Query("SELECT * FROM playlist_track WHERE playlistId = :playlistId ORDER BY position")
    suspend fun entries(playlistId: Long): List<PlaylistTrackEntity>

    /**
     * Null, not 0, when the playlist has no entries.
     */
    @Query("SELECT MAX(position) FROM playlist_track WHERE playlistId = :playlistId")
    suspend fun maxPosition(playlistId: Long): Int?

    @Query("DELETE FROM playlist_track WHERE entryId = :entryId")
    suspend fun deleteEntry(entryId: Long)
}
