package app.talnoto.core.data.video

/**
 * Full details of a TV series. Null fields and empty lists mean no value.
 */
data class SeriesMetadata(
    val id: ExternalId,
    val title: String,
    val originalTitle: String?,
    val firstAirYear: Int?,
    val overview: String?,
    val totalSeasons: Int?,
    val genres: List<String>,
    val posterPath: String?,
    val backdropPath: String?,
    val externalIds: List<ExternalId>,
    val firstAirDate: String? = null,
    val voteAverage: Double? = null,
    val voteCount: Int? = null,
    /** The provider's production status, e.g. "Ended". */
    val status: String? = null,
    val credits: List<MediaCredit> = emptyList(),
    val seasons: List<SeasonMetadata> = emptyList(),
)
