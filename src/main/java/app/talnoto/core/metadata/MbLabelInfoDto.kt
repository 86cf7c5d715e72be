/*
 * Pairs an optional catalog number with an optional nested label; either may be null.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MbLabelInfoDto(
    @SerialName("catalog-number") val catalogNumber: String? = null,
    val label: MbLabelDto? = null,
)
