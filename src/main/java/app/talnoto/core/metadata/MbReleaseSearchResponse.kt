package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

/**
 * A response without a "releases" key decodes to an empty list.
 */
@Serializable
internal data class MbReleaseSearchResponse(
    val releases: List<MbReleaseDetailDto> = emptyList(),
)
