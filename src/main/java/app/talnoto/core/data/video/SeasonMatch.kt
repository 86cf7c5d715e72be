package app.talnoto.core.data.video

/** Season details matched to a grouped video series. */
data class SeasonMatch(
    val seriesKey: String,
    val season: Int,
    val name: String? = null,
    val overview: String? = null,
    val airDate: String? = null,
    val episodeCount: Int? = null,
    val posterPath: String? = null,
    val posterLocalPath: String? = null,
)
