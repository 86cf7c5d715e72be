package app.talnoto.core.data.video

/**
 * Метаданные одного эпизода сериала [seriesId].
 */
data class EpisodeMetadata(
    val seriesId: ExternalId,
    val season: Int,
    val episode: Int,
    val title: String?,
    val overview: String?,
    val runtimeMinutes: Int?,
    val stillPath: String?,
    val airDate: String?,
    val voteAverage: Double? = null,
)
