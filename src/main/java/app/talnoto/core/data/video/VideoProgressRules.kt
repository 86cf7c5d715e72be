package app.talnoto.core.data.video

import app.talnoto.core.model.VideoUserData
import app.talnoto.core.model.effectiveResume

/**
 * Core playback-progress rules: checkpoint vs. final decision.
 *
 * Whether an item is marked `watched` is decided separately from the resume position it
 * leaves behind.
 *
 *  - [checkpoint]: the latest known playback position, saved periodically during playback.
 *    It never marks watched, but keeps a useful resume position.
 *  - [decide]: the final decision on the [Session] fields
 *    (position, duration, completion flag, watch time).
 */
object VideoProgressRules {
    /** Fraction of the duration after which a video counts as fully watched. */
    const val WATCHED_FRACTION = 0.9

    /**
     * Tuning constants for the watched rules.
     *
     * Videos of [SHORT_VIDEO_MS] and above are "long". Shorter videos need
     * [SHORT_VIDEO_WATCH_FRACTION] of their duration watched plus reaching the end; longer videos
     * need [WATCH_TIME_LONG_VIDEO_MS] watched time plus reaching the end.
     */
    const val SHORT_VIDEO_MS = 5 * 60 * 1000L
    const val SHORT_VIDEO_WATCH_FRACTION = 0.1
    const val WATCH_TIME_LONG_VIDEO_MS = 30 * 1000L

    /** Duration tolerance in milliseconds. */
    const val DURATION_TOLERANCE_MS = 2_000L

    /** Minimum duration for which a resume position is kept. */
    const val MIN_DURATION_FOR_RESUME_MS = 60_000L

    /**
     * Last saved position counts as meaningful only at this point or later. Earlier positions
     * resume from the start.
     */
    const val MIN_RESUME_POSITION_MS = 10_000L

    /** Outcome of [checkpoint] and [decide]. */
    data class Decision(
        /** Position to resume a not-yet-watched item from. */
        val resumePositionMs: Long,
        /** Whether this close marks the item as watched (fully consumed). */
        val markWatched: Boolean,
        /** Whether this close marks the item as completed. */
        val completed: Boolean,
    )

    /**
     * Playback facts known by the app on the player-close event.
     */
    data class Session(
        /** Last known playback position. */
        val positionMs: Long,
        /** Duration of the video; 0 when unknown. */
        val durationMs: Long,
        /** Actual watched time, excluding seeks. */
        val watchedMs: Long,
        /** Whether the player confirmed playback reached the end. */
        val ended: Boolean,
    )

    /**
     * Required watched time before an incomplete item counts as watched.
     *
     * - Video shorter than [SHORT_VIDEO_MS]: [SHORT_VIDEO_WATCH_FRACTION] of the duration, at
     *   least one second.
     * - Video at or above [SHORT_VIDEO_MS]: [WATCH_TIME_LONG_VIDEO_MS].
     */
    fun requiredWatchMs(durationMs: Long): Long =
        if (durationMs < SHORT_VIDEO_MS) {
            (durationMs * SHORT_VIDEO_WATCH_FRACTION).toLong().coerceAtLeast(1_000L)
        } else {
            // This is a fixed amount, so a long video never needs more than 30 s watched, whatever
            // its length.
            WATCH_TIME_LONG_VIDEO_MS
        }

    /**
     * Periodic checkpoint: the close reason is not known, so this only yields a safe resume
     * position, not a final decision. `watched` stays false; the current position is kept only
     * for videos of at least [MIN_DURATION_FOR_RESUME_MS] and positions of at least
     * [MIN_RESUME_POSITION_MS], otherwise 0 is written.
     */
    fun checkpoint(
        positionMs: Long,
        durationMs: Long,
    ): Decision {
        // Negative positions become 0, so a stored resume position is never negative.
        val clampedPosition = positionMs.coerceAtLeast(0)
        val resume = if (durationMs >= MIN_DURATION_FOR_RESUME_MS && clampedPosition >= MIN_RESUME_POSITION_MS) {
            clampedPosition
        } else {
            0L
        }
        return Decision(resumePositionMs = resume, markWatched = false, completed = false)
    }

    /**
     * An ended session wins over every other rule, even when the duration is unknown (0).
     */
    fun decide(s: Session): Decision {
        val clampedPosition = s.positionMs.coerceAtLeast(0)

        // Natural end reached: consumed fully, no meaningful resume position.
        if (s.ended) {
            return Decision(resumePositionMs = 0, markWatched = true, completed = true)
        }

        // With 0 duration this stays false, so an unknown-length video only counts as watched when
        // the player reports the end. For example, 600,000 ms needs a position of at least
        // 540,000.
        val nearEnd = s.durationMs > 0 &&
            clampedPosition >= (s.durationMs * WATCHED_FRACTION).toLong()
        // Near the end alone is not enough, so seeking to the end doesn't mark watched. A 600,000
        // ms video needs 30,000 ms watched; a 120,000 ms video needs 12,000.
        val reachedEnd = nearEnd && s.watchedMs >= requiredWatchMs(s.durationMs)

        if (reachedEnd) {
            // Close enough to the end with enough watch time: treat as fully watched.
            return Decision(
                resumePositionMs = 0,
                markWatched = true,
                completed = true,
            )
        }

        val isLong = s.durationMs >= MIN_DURATION_FOR_RESUME_MS
        val showsProgress = isLong && clampedPosition >= MIN_RESUME_POSITION_MS
        // This is the same threshold pair that checkpoint uses, so the final write and the
        // periodic writes agree on when a resume position is kept.
        return Decision(
            resumePositionMs = if (showsProgress) clampedPosition else 0,
            markWatched = false,
            completed = false,
        )
    }

    /**
     * Resume position for a video opened now, delegating to the model's effective resume rule.
     */
    fun effectiveResume(
        userData: VideoUserData,
        currentDurationMs: Long,
    ): Long {
        return userData.effectiveResume(currentDurationMs)
    }
}
