/*
 * Carries one movie's details. Unknown values are nullable, and release, vote and credit fields
 * have defaults so callers can leave them out.
 */
package app.talnoto.core.data.video

data class MovieMetadata(
    val id: ExternalId,
    val title: String,
    val originalTitle: String?,
    val year: Int?,
    val overview: String?,
    val runtimeMinutes: Int?,
    val genres: List<String>,
    val posterPath: String?,
    val backdropPath: String?,
    val externalIds: List<ExternalId>,
    val releaseDate: String? = null,
    val voteAverage: Double? = null,
    val voteCount: Int? = null,
    val credits: List<MediaCredit> = emptyList(),
)
