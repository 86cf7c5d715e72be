package app.talnoto.core.model

data class PlayerState(
    val queue: List<Track> = emptyList(),
    val currentIndex: Int = -1,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val shuffle: Boolean = false,
    val repeat: RepeatMode = RepeatMode.Off,
    val isBuffering: Boolean = false,
    val error: String? = null,
    /** In-stream title from ICY metadata, else null. */
    val icyTitle: String? = null,
    /** True while a fade-out is in progress. */
    val isFading: Boolean = false,
) {
    /**
     * The default index of -1, any out-of-range index, or an empty queue gives null.
     */
    val current: Track? get() = queue.getOrNull(currentIndex)
}
