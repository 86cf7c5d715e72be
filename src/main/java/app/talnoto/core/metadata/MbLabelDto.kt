/*
 * Serializable label holder; a missing name decodes as null.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

@Serializable
data class MbLabelDto(
    val name: String? = null,
)
