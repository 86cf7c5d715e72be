/*
 * Deserializes the top-level response; a missing images key yields an empty list.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

@Serializable
data class CaaResponseDto(
    val images: List<CaaImageDto> = emptyList()
)
