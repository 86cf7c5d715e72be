/*
 * Serializable reference carrying only an optional id string, null when the decoded input lacks
 * it.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

@Serializable
internal data class MbRecordingRefDto(
    val id: String? = null,
)
