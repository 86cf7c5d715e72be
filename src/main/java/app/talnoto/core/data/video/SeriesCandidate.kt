package app.talnoto.core.data.video

/**
 * A single TV-series candidate. [firstAirYear] may be null.
 */
data class SeriesCandidate(
    val id: ExternalId,
    val title: String,
    val originalTitle: String?,
    val firstAirYear: Int?,
    val posterPath: String?,
    val score: Double,
)
