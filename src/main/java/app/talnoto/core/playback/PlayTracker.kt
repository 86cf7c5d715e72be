package app.talnoto.core.playback

import app.talnoto.core.common.Clock
import app.talnoto.core.data.PlaySession

/**
 * Accumulates how long the current item was actually playing and, when it ends, reports a
 * [PlaySession] with the completion/skip verdict if at least [MIN_HEARD_MS] was heard.
 */
class PlayTracker(
    private val clock: Clock,
    /** Where each reported session goes. */
    private val onSession: (PlaySession) -> Unit,
) {
    private var trackId: String? = null
    private var durationMs: Long = 0
    private var startedAtMs: Long = 0
    private var accumulatedMs: Long = 0
    /**
     * Non-null only while playing; it holds the clock time the current stretch of playing began.
     */
    private var playingSinceMs: Long? = null

    /** Whether an item is currently being tracked. */
    val isActive: Boolean get() = trackId != null

    /** Call when an item becomes the current item (or playback (re)starts a fresh one). */
    fun onItemStarted(trackId: String, durationMs: Long) {
        this.trackId = trackId
        this.durationMs = durationMs
        this.startedAtMs = clock.nowMs()
        this.accumulatedMs = 0
        this.playingSinceMs = null
    }

    /** Call on `isPlayingChanged`; only listened (playing) time accrues. */
    fun onPlayingChanged(isPlaying: Boolean) {
        if (trackId == null) return
        val now = clock.nowMs()
        if (isPlaying) {
            // A repeated playing event keeps the first start time, so a stretch is never restarted
            // or counted twice.
            if (playingSinceMs == null) playingSinceMs = now
        } else {
            playingSinceMs?.let { accumulatedMs += now - it }
            playingSinceMs = null
        }
    }

    /**
     * Call when the current item ends (transition, natural end, or stop). What was heard is compared
     * against the completion threshold; a user skip before completion counts as skipped.
     */
    fun onItemEnded(reason: EndReason) {
        val id = trackId ?: return
        val now = clock.nowMs()
        // Closes a stretch still open at the end, so time up to now is counted.
        playingSinceMs?.let { accumulatedMs += now - it }
        val heard = accumulatedMs
        val completed = heard >= completionThresholdMs(durationMs)
        // A skip needs a user skip, less than the completion threshold and at least MIN_HEARD_MS
        // heard. Any other early end is neither completed nor skipped.
        val skipped = !completed && reason == EndReason.UserSkip && heard >= Companion.MIN_HEARD_MS
        // State is cleared before onSession runs, so a repeated onItemEnded returns early and
        // never reports the same item twice.
        trackId = null
        playingSinceMs = null
        accumulatedMs = 0
        if (heard >= Companion.MIN_HEARD_MS) {
            onSession(PlaySession(id, startedAtMs, heard, durationMs, completed, skipped))
        }
    }

    companion object {
        /** Less than this heard time never reports a session. */
        const val MIN_HEARD_MS = 1_000L

        /** Completion threshold: half the duration, capped at 4 minutes. */
        const val MAX_THRESHOLD_MS = 240_000L

        /**
         * For example, 300 000 ms gives 150 000, 600 000 is capped at 240 000, 1 500 is raised to
         * 1 000, and an unknown duration (0 or less) gives 240 000.
         */
        fun completionThresholdMs(durationMs: Long): Long =
            if (durationMs <= 0) MAX_THRESHOLD_MS else minOf(durationMs / 2, MAX_THRESHOLD_MS).coerceAtLeast(MIN_HEARD_MS)
    }
}
