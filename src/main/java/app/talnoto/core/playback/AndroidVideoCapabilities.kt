/*
 * Asks the platform codec list whether the device has a decoder for an item's video track and for
 * its audio track, giving one verdict per track. assess builds a MediaFormat for each track from
 * the item's mime, using fixed defaults for missing size or channel count, and support maps the
 * decoder lookup to Available, Missing or Unknown. The codec list is created only on first use and
 * then reused.
 */
package app.talnoto.core.playback

import android.media.MediaCodecList
import android.media.MediaFormat

import app.talnoto.core.data.video.DecoderSupport
import app.talnoto.core.data.video.PlaybackAssessment
import app.talnoto.core.data.video.VideoCapabilities
import app.talnoto.core.model.VideoItem

/**
 * [VideoCapabilities] basata su [MediaCodecList]: verifica se il dispositivo ha un decoder
 * per la traccia video e per quella audio. Mime assente o errore → `Unknown`.
 */
class AndroidVideoCapabilities : VideoCapabilities {

    private val codecs: MediaCodecList by lazy { MediaCodecList(MediaCodecList.REGULAR_CODECS) }

    override fun assess(item: VideoItem) = PlaybackAssessment(
        video = support(item.videoMime) {
            // An item with null width and height is checked as 1280x720, and audio with unknown
            // channels as stereo at 48 kHz.
            MediaFormat.createVideoFormat(it, item.width ?: DEFAULT_W, item.height ?: DEFAULT_H)
        },
        audio = support(item.audioMime) {
            MediaFormat.createAudioFormat(it, DEFAULT_RATE, item.audioChannels ?: 2)
        },
    )

    private fun support(mime: String?, format: (String) -> MediaFormat): DecoderSupport {
        if (mime == null) return DecoderSupport.Unknown
        return try {
            if (codecs.findDecoderForFormat(format(mime)) != null) DecoderSupport.Available
            else DecoderSupport.Missing
        } catch (e: Exception) {
            DecoderSupport.Unknown
        }
    }

    private companion object {
        const val DEFAULT_W = 1280
        const val DEFAULT_H = 720
        const val DEFAULT_RATE = 48_000
    }
}
