/*
 * Reads codec and stream facts from a video by opening it with MediaExtractor and walking its
 * tracks in order. read takes the first video track for mime, dimensions and HDR label, and the
 * first audio track for mime and channel count. hdrOf turns the video format into an HDR label.
 * Any exception yields null, and the extractor is released on every path.
 */
package app.talnoto.core.scanner.video

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri

/**
 * MediaExtractor-based container/codec reader. Best-effort: any unreadable file returns null
 * rather than throwing.
 */
class VideoTechReader(private val context: Context) {

    fun read(uri: String): VideoTechInfo? {
        // Created outside the try so that the finally block can release it even when setDataSource
        // throws.
        val ex = MediaExtractor()
        return try {
            ex.setDataSource(context, Uri.parse(uri), null)
            var videoMime: String? = null
            var audioMime: String? = null
            var width: Int? = null
            var height: Int? = null
            var hdr: String? = null
            var channels: Int? = null
            for (i in 0 until ex.trackCount) {
                val f = ex.getTrackFormat(i)
                // Tracks with no mime are skipped.
                val mime = f.getString(MediaFormat.KEY_MIME) ?: continue
                when {
                    // Only the first video track counts, because the null check fails once a video
                    // mime is set.
                    mime.startsWith("video/") && videoMime == null -> {
                        videoMime = mime
                        width = f.intOrNull(MediaFormat.KEY_WIDTH)
                        height = f.intOrNull(MediaFormat.KEY_HEIGHT)
                        hdr = hdrOf(mime, f)
                    }
                    mime.startsWith("audio/") && audioMime == null -> {
                        audioMime = mime
                        // A channel count of zero or less becomes null.
                        channels = f.intOrNull(MediaFormat.KEY_CHANNEL_COUNT)?.takeIf { it > 0 }
                    }
                }
            }
            // A width or height of zero or less is reported as null; for example, a width of 0
            // gives null.
            VideoTechInfo(videoMime, audioMime, channels, hdr, width?.takeIf { it > 0 }, height?.takeIf { it > 0 })
        } catch (e: Exception) {
            null
        } finally {
            ex.release()
        }
    }

    /**
     * containsKey is checked first, so an absent key gives null.
     */
    private fun MediaFormat.intOrNull(key: String): Int? = if (containsKey(key)) getInteger(key) else null

    companion object {
        fun hdrOf(mime: String, f: MediaFormat): String? {
            // Dolby Vision is chosen by mime alone, before any color-transfer value is read.
            if (mime.equals("video/dolby-vision", ignoreCase = true)) return "Dolby Vision"
            // With no color-transfer key the subject is null and falls to else; ST2084 gives
            // HDR10, HLG gives HLG, and any other value gives null.
            return when (if (f.containsKey(MediaFormat.KEY_COLOR_TRANSFER)) f.getInteger(MediaFormat.KEY_COLOR_TRANSFER) else null) {
                MediaFormat.COLOR_TRANSFER_ST2084 -> "HDR10"
                MediaFormat.COLOR_TRANSFER_HLG -> "HLG"
                else -> null
            }
        }
    }
}
