/*
 * Reads technical audio details for a content URI in two passes. MediaExtractor's first audio
 * track supplies codec, sample rate, channels, bitrate and the bit depth of raw PCM.
 * MediaMetadataRetriever then fills sample rate, bitrate and codec only where they are still null,
 * replaces bit depth whenever it reports a positive value, and supplies the year. Exceptions in
 * either pass are swallowed, so the caller gets whatever was gathered, and each native object is
 * released in its finally block. codecLabel turns MIME strings into short display names.
 */
package app.talnoto.core.scanner

import android.content.Context
import android.media.AudioFormat
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.IOException
import java.util.Locale

/**
 * Reads base technical details (codec, bitrate, sample rate, bit depth, channels)
 * for an audio file URI using Android's [MediaExtractor] / [MediaMetadataRetriever].
 */
class TechReader(private val context: Context) {

    @Throws(IOException::class)
    fun read(uri: String, fileMime: String? = null): TechInfo {
        // Each value starts null and stays null unless one of the two passes reports it.
        var codec: String? = null
        var bitrate: Int? = null
        var sampleRate: Int? = null
        var bitDepth: Int? = null
        var channels: Int? = null

        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, Uri.parse(uri), null)
            // The break at the end of the loop body means only the first track with an audio MIME
            // is read, and later audio tracks never overwrite it.
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (!mime.startsWith("audio/")) continue
                codec = codecLabel(mime, fileMime)
                // Only raw PCM tracks yield a bit depth here, so compressed tracks depend on the
                // retriever for it.
                bitDepth = if (mime == MediaFormat.MIMETYPE_AUDIO_RAW) pcmBitDepth(format) else null
                sampleRate = format.intOrNull(MediaFormat.KEY_SAMPLE_RATE)
                channels = format.intOrNull(MediaFormat.KEY_CHANNEL_COUNT)
                // KEY_BIT_RATE is in bits per second, and integer division turns it into kbps:
                // 320000 becomes 320, while 999 becomes 0, which the final filter then turns into
                // null.
                bitrate = format.intOrNull(MediaFormat.KEY_BIT_RATE)?.let { it / 1000 }
                break
            }
        } catch (e: Exception) {
            // leave nulls; partially filled info is fine
        } finally {
            extractor.release()
        }

        // Fill gaps with MediaMetadataRetriever; its bit depth wins when present.
        val mmr = MediaMetadataRetriever()
        var year: Int? = null
        try {
            mmr.setDataSource(context, Uri.parse(uri))
            // The retriever is opened on the same URI even when the extractor failed, so it can
            // recover values that the first pass left null.
            if (sampleRate == null) {
                sampleRate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE)
                    ?.toIntOrNull()?.takeIf { it > 0 }
            }
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE)
                ?.toIntOrNull()?.takeIf { it > 0 }?.let { bitDepth = it }
            // Prefer YEAR, fall back to DATE and pull out the first 4-digit year.
            val dateTag = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)
                ?: mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)
            // The first run of four digits is taken, so "2019-05-03" gives 2019, and any result
            // outside 1000..2999 leaves the year null.
            year = dateTag?.let { "(\\d{4})".toRegex().find(it)?.value }?.toIntOrNull()
                ?.takeIf { it in 1000..2999 }
            if (bitrate == null) {
                bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
                    ?.toIntOrNull()?.takeIf { it > 0 }?.let { it / 1000 }
            }
            if (codec == null) {
                // METADATA_KEY_MIMETYPE (e.g. "audio/mp4", not the audio codec) —
                // only used as a last resort when MediaExtractor gave no codec.
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                    ?.let { codec = codecLabel(it, fileMime) }
            }
        } catch (e: Exception) {
            // ignore
        } finally {
            mmr.release()
        }

        // Zero or negative bitrate, sample rate and channel counts are reported as null rather
        // than as numbers.
        return TechInfo(
            codec = codec,
            bitrateKbps = bitrate?.takeIf { it > 0 },
            sampleRateHz = sampleRate?.takeIf { it > 0 },
            bitDepth = bitDepth,
            channels = channels?.takeIf { it > 0 },
            year = year,
        )
    }

    /**
     * The containsKey check keeps getInteger from being called on a key the format lacks and turns
     * an absent key into null.
     */
    private fun MediaFormat.intOrNull(key: String): Int? =
        if (containsKey(key)) getInteger(key) else null

    private fun pcmBitDepth(format: MediaFormat): Int? {
        val enc = format.intOrNull(MediaFormat.KEY_PCM_ENCODING) ?: return null
        return when (enc) {
            AudioFormat.ENCODING_PCM_8BIT -> 8
            AudioFormat.ENCODING_PCM_16BIT -> 16
            AudioFormat.ENCODING_PCM_24BIT_PACKED -> 24
            // 32-bit integer and float PCM both report 32, and encodings not listed give null.
            AudioFormat.ENCODING_PCM_32BIT, AudioFormat.ENCODING_PCM_FLOAT -> 32
            else -> null
        }
    }

    companion object {
        /**
         * Matching ignores case, and unlisted types fall through to a label derived from the
         * subtype, so "audio/x-ape" gives "APE" and "audio/ogg" gives "OGG".
         */
        fun codecLabel(mime: String, fileMime: String? = null): String = when (mime.lowercase()) {
            MediaFormat.MIMETYPE_AUDIO_AAC, "audio/aac", "audio/aacp" -> "AAC"
            MediaFormat.MIMETYPE_AUDIO_MPEG, "audio/mp3" -> "MP3"
            MediaFormat.MIMETYPE_AUDIO_FLAC -> "FLAC"
            "audio/x-flac" -> "FLAC"
            MediaFormat.MIMETYPE_AUDIO_VORBIS -> "Vorbis"
            MediaFormat.MIMETYPE_AUDIO_OPUS -> "Opus"
            MediaFormat.MIMETYPE_AUDIO_AMR_NB, "audio/amr" -> "AMR"
            "audio/alac" -> "ALAC"
            MediaFormat.MIMETYPE_AUDIO_RAW -> {
                // Decoded PCM: the container's MIME tells whether it came from FLAC.
                val fileLower = fileMime?.lowercase()
                // fileMime is consulted only in this branch, where a FLAC container marks raw PCM
                // as FLAC.
                if (fileLower == "audio/flac" || fileLower == "audio/x-flac") "FLAC" else "PCM"
            }
            "audio/wav", "audio/x-wav", "audio/wave" -> "PCM"
            else -> mime.substringAfter('/').substringAfter("x-").uppercase(Locale.ROOT)
        }
    }
}
