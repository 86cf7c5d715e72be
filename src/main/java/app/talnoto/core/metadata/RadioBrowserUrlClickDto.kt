package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

/**
 * Risposta di Radio Browser al click su un URL: conta solo `ok`.
 */
@Serializable
internal data class RadioBrowserUrlClickDto(val ok: Boolean = false)
