package app.talnoto.core.metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Movie details; [credits] is present when the request appends "credits".
 */
@Serializable
internal data class TmdbMovieDto(
    val title: String = "",
    @SerialName("original_title") val originalTitle: String? = null,
    @SerialName("release_date") val releaseDate: String? = null,
    val overview: String? = null,
    val runtime: Int? = null,
    val genres: List<TmdbNamedDto>? = null,
    @SerialName("poster_path") val posterPath: String? = null,
    @SerialName("backdrop_path") val backdropPath: String? = null,
    @SerialName("vote_average") val voteAverage: Double? = null,
    @SerialName("vote_count") val voteCount: Int? = null,
    val credits: TmdbCreditsDto? = null,
)
