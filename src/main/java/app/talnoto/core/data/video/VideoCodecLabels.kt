package app.talnoto.core.data.video

import java.util.Locale

/**
 * Familiar names for the codec MIME types of a video's streams. A null MIME gives null; an
 * unknown one drops its "video/" or "audio/" and an "x-" prefix, so "video/x-foo" gives "FOO".
 */
object VideoCodecLabels {
    private val VIDEO = mapOf(
        "video/avc" to "H.264",
        "video/hevc" to "HEVC",
        "video/dolby-vision" to "Dolby Vision",
        "video/av01" to "AV1",
        "video/x-vnd.on2.vp9" to "VP9",
        "video/x-vnd.on2.vp8" to "VP8",
        "video/mp4v-es" to "MPEG-4",
        "video/mpeg2" to "MPEG-2",
        "video/3gpp" to "H.263",
    )
    private val AUDIO = mapOf(
        "audio/mp4a-latm" to "AAC",
        "audio/ac3" to "Dolby Digital",
        "audio/eac3" to "Dolby Digital Plus",
        "audio/eac3-joc" to "Dolby Atmos",
        "audio/true-hd" to "Dolby TrueHD",
        "audio/vnd.dts" to "DTS",
        "audio/vnd.dts.hd" to "DTS-HD",
        "audio/mpeg" to "MP3",
        "audio/opus" to "Opus",
        "audio/vorbis" to "Vorbis",
        "audio/flac" to "FLAC",
        "audio/raw" to "PCM",
    )

    fun video(mime: String?): String? = label(mime, VIDEO)

    fun audio(mime: String?): String? = label(mime, AUDIO)

    private fun label(mime: String?, known: Map<String, String>): String? {
        val key = mime?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() } ?: return null
        return known[key] ?: key.substringAfter('/').removePrefix("x-").uppercase(Locale.ROOT)
    }
}
