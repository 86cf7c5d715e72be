package app.talnoto.core.model

object FadeOut {
    // Fade lengths, in seconds, that a persisted setting may take.
    val OPTIONS_SECONDS = listOf(10, 15, 20)
    const val DEFAULT_SECONDS = 10

    /**
     * Returns [seconds] if it is one of [OPTIONS_SECONDS]; a missing or
     * unknown value falls back to [DEFAULT_SECONDS].
     */
    fun sanitizeSeconds(seconds: Int?) = seconds?.takeIf { it in OPTIONS_SECONDS } ?: DEFAULT_SECONDS

    const val DEFAULT_MS = DEFAULT_SECONDS * 1000L

    /**
     * Below this remaining time, the fade is skipped.
     */
    const val MIN_REMAINING_MS = 1000L

    /**
     * Player volume during a fade, eased as `(1 - t)^2` so it falls steeply
     * early and flattens to silence at the end.
     */
    fun gain(elapsedMs: Long, durationMs: Long): Float {
        // A zero or negative duration returns silence at once instead of dividing by zero.
        if (durationMs <= 0L) return 0f
        // Clamping keeps gain within 0–1; e.g. 5000 of 10000 ms gives t = 0.5 and gain 0.25.
        val t = (elapsedMs.toFloat() / durationMs).coerceIn(0f, 1f)
        val linear = 1f - t
        return linear * linear
    }

    /**
     * The duration actually used for a fade, given the requested [requestedMs]
     * and the [remainingMs] left. An unknown or negative remaining time keeps
     * the full duration; otherwise it is capped to the remaining time. Returns
     * null when less than [MIN_REMAINING_MS] remains.
     */
    fun effectiveDuration(requestedMs: Long, remainingMs: Long?): Long? {
        val remaining = remainingMs?.takeIf { it >= 0L } ?: return requestedMs
        // Exactly 1000 ms remaining still fades, over that one second.
        if (remaining < MIN_REMAINING_MS) return null
        // For example, 10000 ms requested with 4000 ms left gives 4000.
        return minOf(requestedMs, remaining)
    }
}
