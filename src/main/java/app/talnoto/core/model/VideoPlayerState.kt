package app.talnoto.core.model

data class VideoPlayerState(
    val item: VideoItem? = null,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val isBuffering: Boolean = false,
    val ended: Boolean = false,
    val error: String? = null,
    val videoWidth: Int = 0,
    val videoHeight: Int = 0,
) {
    /**
     * Zero width or height counts as portrait; a square video, e.g. 720x720, counts as landscape.
     */
    val isLandscapeVideo: Boolean
        get() = videoWidth > 0 && videoHeight > 0 && videoWidth >= videoHeight
}
