/*
 * Serializable record pairing an optional relation type with an optional MbNamedDto artist.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when either key is absent.
 */
@Serializable
internal data class MbRelationDto(
    val type: String? = null,
    val artist: MbNamedDto? = null,
)
