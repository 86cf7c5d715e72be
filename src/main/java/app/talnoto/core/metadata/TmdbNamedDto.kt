package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

/**
 * A genre or a series creator: only its name is read.
 */
@Serializable
internal data class TmdbNamedDto(
    val name: String = "",
)
