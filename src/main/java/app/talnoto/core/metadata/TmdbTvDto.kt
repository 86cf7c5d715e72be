package app.talnoto.core.metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Series details; [aggregateCredits] is present when the request appends "aggregate_credits".
 */
@Serializable
internal data class TmdbTvDto(
    val name: String = "",
    @SerialName("original_name") val originalName: String? = null,
    @SerialName("first_air_date") val firstAirDate: String? = null,
    val overview: String? = null,
    @SerialName("number_of_seasons") val numberOfSeasons: Int? = null,
    val genres: List<TmdbNamedDto>? = null,
    @SerialName("poster_path") val posterPath: String? = null,
    @SerialName("backdrop_path") val backdropPath: String? = null,
    @SerialName("vote_average") val voteAverage: Double? = null,
    @SerialName("vote_count") val voteCount: Int? = null,
    val status: String? = null,
    @SerialName("created_by") val createdBy: List<TmdbNamedDto>? = null,
    @SerialName("aggregate_credits") val aggregateCredits: TmdbCreditsDto? = null,
    val seasons: List<TmdbSeasonDto>? = null,
)
