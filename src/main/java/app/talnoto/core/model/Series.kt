package app.talnoto.core.model

/**
 * An aggregated TV series.
 */
data class Series(
    val key: String,
    val title: String,
    val seasonCount: Int,
    val episodeCount: Int,
    val watchedCount: Int,
    val artwork: ArtworkRef,
    val lastAddedMs: Long,
    val metadata: VideoEditorialMetadata = VideoEditorialMetadata(),
)
