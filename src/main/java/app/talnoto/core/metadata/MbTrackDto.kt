/*
 * Holds one deserialized track entry with an optional position and recording reference.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

/**
 * A missing title deserializes to an empty string, while other absent fields become null.
 */
@Serializable
internal data class MbTrackDto(
    val position: Int? = null,
    val title: String = "",
    val recording: MbRecordingRefDto? = null,
)
