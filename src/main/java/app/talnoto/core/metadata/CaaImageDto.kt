/*
 * Holds one serialized image entry; any field missing from the input falls back to its default.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

@Serializable
data class CaaImageDto(
    val front: Boolean = false,
    val image: String? = null,
    val thumbnails: CaaThumbnailsDto? = null
)
