/*
 * Maps the thumbnail strings under JSON keys "500" and "250" to named properties, each null when
 * absent.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CaaThumbnailsDto(
    @SerialName("500")
    val medium: String? = null,
    @SerialName("250")
    val small: String? = null
)
