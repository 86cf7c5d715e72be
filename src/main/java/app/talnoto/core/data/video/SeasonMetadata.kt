package app.talnoto.core.data.video

/**
 * Metadata for a single season of a series.
 */
data class SeasonMetadata(
    val seriesId: ExternalId,
    val number: Int,
    val name: String?,
    val overview: String?,
    val episodeCount: Int?,
    val airDate: String? = null,
    val posterPath: String? = null,
)
