/*
 * Decoder availability in three states; Unknown is kept apart from Available and Missing.
 */
package app.talnoto.core.data.video

enum class DecoderSupport {
    Unknown,
    Available,
    Missing,
}
