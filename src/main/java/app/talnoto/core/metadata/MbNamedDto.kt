/*
 * Serializable holder for one optional name, left null when the decoded input omits it.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

@Serializable
internal data class MbNamedDto(
    val name: String? = null,
)
