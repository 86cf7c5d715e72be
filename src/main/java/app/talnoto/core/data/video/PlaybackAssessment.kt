/*
 * Holds decoder support for one video and one audio track, with shortcuts testing each for
 * Missing.
 */
package app.talnoto.core.data.video

data class PlaybackAssessment(
    val video: DecoderSupport,
    val audio: DecoderSupport,
) {
    val videoMissing: Boolean get() = video == DecoderSupport.Missing
    val audioMissing: Boolean get() = audio == DecoderSupport.Missing
}
