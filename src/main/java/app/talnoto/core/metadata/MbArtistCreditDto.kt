/*
 * Serializable holder for an artist credit name; a missing name field gets the default instead of
 * failing decoding.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

@Serializable
data class MbArtistCreditDto(
    val name: String = "",
)
