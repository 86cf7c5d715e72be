package app.talnoto.core.metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id or title is missing; absent fields become null, and hyphenated JSON keys
 * map through SerialName. A search result also carries [score] and [trackCount].
 */
@Serializable
internal data class MbReleaseDetailDto(
    val id: String,
    val title: String,
    val date: String? = null,
    val country: String? = null,
    val barcode: String? = null,
    @SerialName("artist-credit") val artistCredit: List<MbArtistCreditDto>? = null,
    @SerialName("release-group") val releaseGroup: MbReleaseGroupRefDto? = null,
    @SerialName("label-info") val labelInfo: List<MbLabelInfoDto>? = null,
    val media: List<MbMediaDto>? = null,
    val relations: List<MbRelationDto>? = null,
    val score: Int? = null,
    @SerialName("track-count") val trackCount: Int? = null,
)
