package app.talnoto.core.metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the id is required; absent types decode as null.
 */
@Serializable
internal data class MbReleaseGroupRefDto(
    val id: String,
    @SerialName("primary-type") val primaryType: String? = null,
    @SerialName("secondary-types") val secondaryTypes: List<String>? = null,
)
