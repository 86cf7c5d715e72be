/*
 * Immutable playback snapshot: current item, playing/preparing/ended flags, millisecond position
 * and duration, error text and frame size.
 */
package app.talnoto.core.model

data class VideoPlayerState(
    val item: VideoItem? = null,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val isPreparing: Boolean = false,
    val isEnded: Boolean = false,
    val error: String? = null,
    val width: Int = 0,
    val height: Int = 0,
) {
    /**
     * Square frames count as landscape; a zero width or height yields false.
     */
    val isLandscapeVideo: Boolean
        get() = width > 0 && height > 0 && width >= height
}
