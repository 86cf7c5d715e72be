/*
 * Keeps per-video user state (resume point, watched flag and time, play count, favorite,
 * timestamps). Each public method converts the video id first and returns without writing when
 * that conversion yields null. Each method builds a changed copy of the current row and upserts
 * it, with the read and the upsert inside one transaction.
 */
package app.talnoto.core.database

import androidx.room.withTransaction
import app.talnoto.core.common.Clock
import app.talnoto.core.data.video.VideoProgressRules
import app.talnoto.core.data.video.VideoProgressStore

/**
 * Room-backed [VideoProgressStore]. A session write loads the stored row and persists the
 * rules' decision within one transaction. UI toggles (favorite / watched) also read and
 * upsert within one transaction.
 *
 * A missing row starts from a fresh [VideoUserDataEntity] with its default values.
 */
class RoomVideoProgressStore(
    private val db: TalnoToDatabase,
    private val clock: Clock,
) : VideoProgressStore {

    private val dao = db.videoUserDataDao()

    override suspend fun applySession(videoId: String, decision: VideoProgressRules.Decision, durationMs: Long) {
        // When toRowId gives null, nothing is written.
        val id = videoId.toRowId() ?: return
        val now = clock.nowMs()
        db.withTransaction {
            val current = dao.get(id) ?: VideoUserDataEntity(videoId = id)
            // A zero resume position also zeroes the stored duration. watchedAtMs is set only on
            // the first change to watched, so later sessions keep it. For example, a completed
            // session on a row with playCount 2 stores 3.
            val updated = current.copy(
                resumePositionMs = decision.resumePositionMs,
                resumeDurationMs = if (decision.resumePositionMs > 0L) durationMs else 0L,
                watched = current.watched || decision.markWatched,
                watchedAtMs = if (decision.markWatched && !current.watched) now else current.watchedAtMs,
                playCount = current.playCount + if (decision.completed) 1 else 0,
                lastPlayedMs = if (decision.completed || decision.resumePositionMs > 0L) now else current.lastPlayedMs,
                updatedAtMs = now,
            )
            dao.upsert(updated)
        }
    }

    override suspend fun setFavorite(videoId: String, favorite: Boolean) {
        val id = videoId.toRowId() ?: return
        db.withTransaction {
            val current = dao.get(id) ?: VideoUserDataEntity(videoId = id)
            dao.upsert(current.copy(favorite = favorite, updatedAtMs = clock.nowMs()))
        }
    }

    override suspend fun setWatched(videoId: String, watched: Boolean) {
        val id = videoId.toRowId() ?: return
        // The timestamp is read once, so watchedAtMs and updatedAtMs get the same value.
        val now = clock.nowMs()
        db.withTransaction {
            val current = dao.get(id) ?: VideoUserDataEntity(videoId = id)
            // Marking watched keeps an existing watchedAtMs and clears the resume point. Unmarking
            // nulls watchedAtMs but keeps the resume point.
            dao.upsert(
                current.copy(
                    watched = watched,
                    watchedAtMs = if (watched) current.watchedAtMs ?: now else null,
                    resumePositionMs = if (watched) 0L else current.resumePositionMs,
                    resumeDurationMs = if (watched) 0L else current.resumeDurationMs,
                    updatedAtMs = now,
                ),
            )
        }
    }
}
