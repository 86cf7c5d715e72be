package app.talnoto.core.scanner.video

import app.talnoto.core.common.TextKeys
import java.security.MessageDigest

/**
 * Derives normalized keys and a stable SHA-1 fingerprint for scanned videos;
 * identical copies of a file share one fingerprint.
 */
object VideoCanonicalizer {

    fun canonicalize(scanned: List<ScannedVideo>): List<CanonicalVideo> =
        scanned.map(::canonicalize)

    fun canonicalize(s: ScannedVideo): CanonicalVideo {
        val parsed = VideoNameParser.parse(s.displayName, s.relativePath)
        return CanonicalVideo(
            source = s,
            parsed = parsed,
            container = containerLabel(s.mime, s.displayName),
            titleKey = TextKeys.normalize(parsed.title),
            sortKey = TextKeys.sortKey(parsed.seriesTitle ?: parsed.title),
            // Haystack for search: parsed titles + the raw file name so anything the
            // parser discarded as noise is still findable.
            searchKey = TextKeys.normalize(
                listOfNotNull(
                    parsed.title,
                    parsed.seriesTitle,
                    parsed.episodeTitle,
                    s.displayName.substringBeforeLast('.', s.displayName),
                ).distinct().joinToString(" ")
            ),
            seriesKey = parsed.seriesTitle?.let { TextKeys.normalize(it) },
            fingerprint = fingerprint(parsed, s),
        )
    }

    /**
     * Only parsed fields, duration and size form the basis. Duration is truncated to whole
     * seconds, so 5,400,999 ms gives "5400". An absent field stays an empty slot, so later fields
     * keep their place.
     */
    fun fingerprint(p: ParsedVideoName, s: ScannedVideo): String {
        val basis = listOf(
            p.kind.name,
            TextKeys.normalize(p.seriesTitle ?: p.title),
            p.season?.toString().orEmpty(),
            p.episode?.toString().orEmpty(),
            p.year?.toString().orEmpty(),
            (s.durationMs / 1000).toString(),
            s.sizeBytes?.toString().orEmpty(),
        ).joinToString("|")
        // toByteArray encodes UTF-8, and each digest byte prints as two lowercase hex digits,
        // giving 40 characters.
        return MessageDigest.getInstance("SHA-1").digest(basis.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * Human container label. Known MIME types map directly (`video/mp4` with an
     * `.m4v` extension becomes M4V); otherwise the file extension is used, then the
     * MIME subtype.
     */
    fun containerLabel(mime: String?, displayName: String?): String? {
        // A name with no dot yields an empty extension; lowercasing lets "CLIP.M4V" match "m4v".
        val ext = displayName?.substringAfterLast('.', "")?.lowercase().orEmpty()
        val fromMime = mime?.lowercase()?.let {
            when (it) {
                "video/mp4" -> if (ext == "m4v") "M4V" else "MP4"
                "video/x-m4v" -> "M4V"
                "video/x-matroska" -> "MKV"
                "video/quicktime" -> "MOV"
                "video/webm" -> "WebM"
                "video/x-msvideo", "video/avi" -> "AVI"
                "video/mp2t" -> "TS"
                "video/3gpp", "video/3gpp2" -> "3GP"
                "video/mpeg" -> "MPEG"
                else -> null
            }
        }
        // The MIME mapping wins over the extension. The last resort strips "x-", so "video/x-flv"
        // on a name with no dot gives "FLV". The result is null when both inputs are null.
        return fromMime ?: ext.takeIf { it.isNotEmpty() }?.uppercase()
            ?: mime?.substringAfter('/')?.substringAfter("x-")?.uppercase()
    }
}
