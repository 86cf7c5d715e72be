package app.talnoto.core.data.video

/** Кандидат из результатов поиска фильма. */
data class MovieCandidate(
    val id: ExternalId,
    val title: String,
    val originalTitle: String?,
    val year: Int?,
    val posterPath: String?,
    val score: Double,
)
