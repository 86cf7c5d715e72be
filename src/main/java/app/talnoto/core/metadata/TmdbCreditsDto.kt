/*
 * Credit DTOs decoded from TMDB. Every field has a default, so a missing key never fails the
 * decode; name is always present, as an empty string at worst.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Movie credits or a series' aggregate credits (where each actor lists [TmdbCastDto.roles]).
 */
@Serializable
internal data class TmdbCreditsDto(
    val cast: List<TmdbCastDto>? = null,
    val crew: List<TmdbCrewDto>? = null,
)

@Serializable
internal data class TmdbCastDto(
    val name: String = "",
    val character: String? = null,
    @SerialName("profile_path") val profilePath: String? = null,
    val order: Int? = null,
    val roles: List<TmdbRoleDto>? = null,
)

@Serializable
internal data class TmdbRoleDto(
    val character: String? = null,
)

/**
 * job is nullable, so a crew entry without one still decodes.
 */
@Serializable
internal data class TmdbCrewDto(
    val name: String = "",
    val job: String? = null,
)
