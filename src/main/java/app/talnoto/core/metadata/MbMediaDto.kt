/*
 * Holds a media format and track list, both defaulting to null so either may be absent when
 * decoded.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

@Serializable
internal data class MbMediaDto(
    val format: String? = null,
    val tracks: List<MbTrackDto>? = null,
)
