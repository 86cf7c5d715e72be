/*
 * Bundles a track's technical audio facts, each nullable; only year defaults to null.
 */
package app.talnoto.core.scanner

data class TechInfo(
    val codec: String?,
    val bitrateKbps: Int?,
    val sampleRateHz: Int?,
    val bitDepth: Int?,
    val channels: Int?,
    val year: Int? = null,
)
