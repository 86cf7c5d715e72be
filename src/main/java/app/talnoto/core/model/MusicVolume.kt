package app.talnoto.core.model

import kotlin.math.roundToInt

/**
 * The music-stream volume level and its maximum.
 */
data class MusicVolume(val level: Int = 0, val max: Int = 1) {
    /**
     * A non-positive max yields 0, and levels above max clamp to 1; 7 of 15 gives 47 percent.
     */
    val fraction: Float get() = if (max <= 0) 0f else (level.toFloat() / max).coerceIn(0f, 1f)
    val percent: Int get() = (fraction * 100f).roundToInt()
    val isMuted: Boolean get() = level <= 0
    /** The absolute level nearest to a 0–1 fraction, clamped to range. */
    fun levelFor(fraction: Float): Int =
        (fraction.coerceIn(0f, 1f) * max).roundToInt().coerceIn(0, max)
}
