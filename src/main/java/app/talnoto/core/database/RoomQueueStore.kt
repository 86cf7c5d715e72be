/*
 * Saves and restores the playback queue through Room. save replaces the stored queue items and
 * writes the playback state row inside one transaction. load rebuilds a snapshot from those rows
 * and clamps values that could be out of range.
 */
package app.talnoto.core.database

import androidx.room.withTransaction

import app.talnoto.core.common.Clock
import app.talnoto.core.data.QueueStore
import app.talnoto.core.model.QueueSnapshot
import app.talnoto.core.model.RepeatMode

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Persists playback snapshots in Room.
 */
class RoomQueueStore(
    private val db: TalnoToDatabase,
    private val clock: Clock = Clock.System,
) : QueueStore {
    private val dao = db.queueDao()

    override suspend fun save(snapshot: QueueSnapshot) {
        db.withTransaction {
            // Clearing and inserting in the same transaction means a failed save rolls back to the
            // previous queue instead of leaving it empty.
            dao.clearItems()
            // Ids that don't parse as row ids are dropped, but positions keep their original
            // index, so ["5","x","7"] stores positions 0 and 2.
            val items = snapshot.trackIds.mapIndexedNotNull { i, id ->
                id.toRowId()?.let { QueueItemEntity(position = i, trackId = it) }
            }
            dao.insertItems(items)
            // repeat is stored by ordinal, so reordering RepeatMode entries changes what existing
            // rows mean.
            dao.upsertState(
                PlaybackStateEntity(
                    currentIndex = snapshot.currentIndex,
                    positionMs = snapshot.positionMs,
                    shuffle = snapshot.shuffle,
                    repeat = snapshot.repeat.ordinal,
                    updatedAtMs = clock.nowMs(),
                ),
            )
        }
    }

    override suspend fun load(): QueueSnapshot? {
        val state = dao.state() ?: return null
        val items = dao.items()
        // A state row without items counts as no saved queue. This check also keeps lastIndex
        // non-negative, because coerceIn(0, -1) would throw.
        if (items.isEmpty()) return null
        // currentIndex is clamped into the item range, so 7 with three items becomes 2. Negative
        // positions become 0, and an unknown repeat ordinal falls back to Off.
        return QueueSnapshot(
            trackIds = items.map { it.trackId.toString() },
            currentIndex = state.currentIndex.coerceIn(0, items.lastIndex),
            positionMs = state.positionMs.coerceAtLeast(0),
            shuffle = state.shuffle,
            repeat = RepeatMode.entries.getOrElse(state.repeat) { RepeatMode.Off },
        )
    }
}
