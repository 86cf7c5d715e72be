package app.talnoto.core.database

/** Aggregated series row with optional match metadata. */
data class SeriesRow(
    val seriesKey: String,
    val title: String,
    val seasonCount: Int,
    val episodeCount: Int,
    val watchedCount: Int,
    val lastAddedMs: Long,
    val artUri: String?,
    val matchStatus: Int?,
    val matchTitle: String?,
    val matchOriginalTitle: String?,
    val matchOverview: String?,
    val matchYear: Int?,
    val matchGenres: String?,
    val matchPosterLocalPath: String?,
    val matchBackdropLocalPath: String?,
    val matchFirstAirDate: String? = null,
    val matchVoteAverage: Double? = null,
    val matchVoteCount: Int? = null,
    val matchStatusText: String? = null,
)
