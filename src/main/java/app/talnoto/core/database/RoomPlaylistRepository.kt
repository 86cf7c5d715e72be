/*
 * Stores playlists and their ordered track entries through a Room DAO, turning string ids into row
 * ids and skipping calls whose ids do not parse. Each track-entry edit runs in one transaction: it
 * reads current positions, writes appended or renumbered entries, then updates the playlist's
 * timestamp. removeAt and move keep positions a dense 0..n-1, and addTracks appends after the
 * current maximum.
 */
package app.talnoto.core.database

import androidx.room.withTransaction
import app.talnoto.core.common.Clock
import app.talnoto.core.data.PlaylistRepository

/**
 * Room-backed [PlaylistRepository]. Playlist and track ids are decimal row ids;
 * ids that do not parse are ignored.
 */
public class RoomPlaylistRepository(
    private val db: TalnoToDatabase,
    private val clock: Clock = Clock.System,
) : PlaylistRepository {
    private val dao = db.playlistDao()

    override suspend fun create(name: String): String {
        val now = clock.nowMs()
        /* A playlist is never created unnamed; a blank/whitespace-only [name]
         * falls back to "Playlist". */
        val cleanName = name.trim().ifEmpty { "Playlist" }
        val row = PlaylistEntity(name = cleanName, createdAtMs = now, updatedAtMs = now)
        return dao.insert(row).toString()
    }

    override suspend fun rename(playlistId: String, name: String) {
        val id = playlistId.toRowId() ?: return
        // Unlike create, a blank name is ignored rather than replaced, so the old name stays.
        if (name.isBlank()) return
        dao.rename(id, name.trim(), clock.nowMs())
    }

    override suspend fun delete(playlistId: String) {
        val id = playlistId.toRowId() ?: return
        dao.delete(id)
    }

    override suspend fun addTracks(
        playlistId: String,
        trackIds: List<String>,
    ) {
        val id = playlistId.toRowId() ?: return
        val rowIds = trackIds.mapNotNull { it.toRowId() }
        // Track ids that do not parse are dropped, so an all-invalid list writes nothing and
        // leaves the timestamp alone.
        if (rowIds.isEmpty()) return

        db.withTransaction {
            // Reading the maximum inside the transaction keeps the append point consistent; with
            // max 4, two tracks get positions 5 and 6, and an empty playlist starts at 0.
            var position = (dao.maxPosition(id) ?: -1) + 1
            dao.insertEntries(
                rowIds.map { trackId ->
                    PlaylistTrackEntity(playlistId = id, position = position++, trackId = trackId)
                },
            )
            dao.touch(id, clock.nowMs())
        }
    }

    override suspend fun removeAt(
        playlistId: String,
        position: Int,
    ) {
        val id = playlistId.toRowId() ?: return
        db.withTransaction {
            val entries = dao.entries(id)
            // An out-of-range position exits only the transaction block, skipping the delete and
            // the touch.
            val target = entries.getOrNull(position) ?: return@withTransaction
            dao.deleteEntry(target.entryId)
            // Recompact the positions so the ordering stays dense.
            dao.updateEntries(
                entries
                    .filterNot { it.entryId == target.entryId }
                    .mapIndexed { index, e -> e.copy(position = index) },
            )
            dao.touch(id, clock.nowMs())
        }
    }

    override suspend fun move(
        playlistId: String,
        from: Int,
        to: Int,
    ) {
        val id = playlistId.toRowId() ?: return
        db.withTransaction {
            val entries = dao.entries(id).toMutableList()
            if (from !in entries.indices || to !in entries.indices || from == to) {
                return@withTransaction
            }
            val moved = entries.removeAt(from)
            // The target index applies after removal: move(0, 2) on [a, b, c] gives [b, c, a].
            entries.add(to, moved)
            // Renumber the whole playlist so positions stay a dense 0..n-1.
            dao.updateEntries(entries.mapIndexed { index, e -> e.copy(position = index) })
            dao.touch(id, clock.nowMs())
        }
    }
}
