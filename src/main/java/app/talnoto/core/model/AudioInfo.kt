package app.talnoto.core.model

/**
 * Technical stream details of a track.
 *
 * @see Track.audio
 */
data class AudioInfo(
    val codec: String? = null,
    /** Bitrate in kbps. */
    val bitrateKbps: Int? = null,
    /** Sample rate in Hz (44100, 48000, 96000…). Shown in kHz by [summary]. */
    val sampleRateHz: Int? = null,
    val bitDepth: Int? = null,
    val channels: Int? = null,
) {
    /** e.g. 'ALAC · 44.1 kHz · 16 bit · 256 kbps' — only the values present, in this order. */
    val summary: String
        get() = listOfNotNull(codec, sampleRateHz?.let { "${khz(it)} kHz" },
            bitDepth?.let { "$it bit" },
            bitrateKbps?.let { "$it kbps" }).joinToString(" · ")

    // Whole kHz, or kHz with one truncated decimal digit.
    private fun khz(hz: Int): String = if (hz % 1000 == 0) "${hz / 1000}" else "${hz / 1000}.${(hz % 1000) / 100}"
}
