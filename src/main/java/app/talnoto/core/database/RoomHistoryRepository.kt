package app.talnoto.core.database

import androidx.room.withTransaction
import app.talnoto.core.common.Clock
import app.talnoto.core.data.HistoryRepository
import app.talnoto.core.data.PlaySession

/**
 * [HistoryRepository] backed by Room.
 *
 * Each [record] call writes a [PlayEventEntity] and in the same transaction
 * bumps the aggregate play and skip counters and the last played time on the
 * track's [TrackUserDataEntity] row (upserting the row if it doesn't exist yet).
 */
class RoomHistoryRepository(
    private val db: TalnoToDatabase,
    private val clock: Clock = Clock.System,
) : HistoryRepository {

    private val dao = db.userDataDao()

    override suspend fun record(session: PlaySession) {
        // Sessions whose track id yields no row id are dropped without recording anything.
        val id = session.trackId.toRowId() ?: return
        db.withTransaction {
            dao.insertEvent(
                PlayEventEntity(
                    trackId = id,
                    startedAtMs = session.startedAtMs,
                    playedMs = session.playedMs,
                    durationMs = session.durationMs,
                    completed = session.completed,
                    skipped = session.skipped,
                )
            )
            // Reading inside the transaction means the increment builds on the row as it stands
            // when written.
            val current = dao.get(id) ?: TrackUserDataEntity(trackId = id)
            // A session flagged both completed and skipped counts only as a play, never as a skip.
            // The last played time moves only on completed sessions, while the last updated time
            // changes on every call.
            val bumped = current.copy(
                playCount = current.playCount + if (session.completed) 1 else 0,
                skipCount = current.skipCount + if (session.skipped && !session.completed) 1 else 0,
                lastPlayedMs = if (session.completed) session.startedAtMs else current.lastPlayedMs,
                updatedAtMs = clock.nowMs(),
            )
            dao.upsert(bumped)
        }
    }
}
