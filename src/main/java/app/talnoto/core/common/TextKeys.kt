package app.talnoto.core.common

import java.security.MessageDigest
import java.text.Normalizer
import java.util.Locale

/**
 * Pure helpers for text keying.
 *
 * [normalize] powers case- and diacritic-insensitive matching (lowercased, Unicode combining marks
 * removed). SQLite's LOWER() is ASCII-only, so the folding is done in Kotlin. [fingerprint] provides
 * a stable fallback identity. [likeEscape] neutralises the `%`/`_`/`\` wildcards before
 * interpolating into a SQL LIKE.
 */
object TextKeys {

    /** lowercase, NFD-decomposed, combining marks removed, whitespace trimmed/collapsed. */
    fun normalize(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(COMBINING_MARKS, "")
            .lowercase(Locale.ROOT)
            .replace(SPACES, " ")
            .trim()

    // Leading articles stripped to produce a sort-friendly key (multilingual).
    // EN/IT/ES/FR/DE articles. Checked against the already-normalized (lowercased, single-space) text.
    private val LEADING_ARTICLES = listOf(
        "the ", "a ", "an ",          // EN
        "il ", "lo ", "la ", "le ", "i ", "gli ", "l'",  // IT
        "el ", "los ", "las ",        // ES
        "les ",                        // FR
        "der ", "die ", "das "        // DE
    )

    /**
     * pure sort key: normalize → strip one leading article → trim.
     *
     * The raw display text is never altered; this is a derived key only.
     */
    fun sortKey(text: String): String {
        val n = normalize(text)
        // Only the first matching article is stripped, and never one that makes up the whole key:
        // "L'Amour" → "amour", "The The" → "the", "l'" stays "l'".
        val article = LEADING_ARTICLES.firstOrNull { n.startsWith(it) && n.length > it.length }
        // Trim drops the space left when an elided "l'" is followed by one.
        return if (article != null) n.removePrefix(article).trim() else n
    }

    /** Escape LIKE wildcards (`\`, `%`, `_`) so they match literally (pair with `escape '\'`). */
    fun likeEscape(text: String): String =
        text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")

    /**
     * Stable fallback identity for a track: a SHA-1 hex over normalized tags + duration in whole
     * seconds + track/disc number.
     */
    fun fingerprint(
        title: String,
        artist: String,
        album: String,
        durationMs: Long,
        trackNumber: Int,
        discNumber: Int,
        albumArtist: String = ""
    ): String {
        // Duration is cut to whole seconds, so 215000 and 215999 ms give the same key; changing
        // field order, separator or normalization changes every fingerprint.
        val key = listOf(
            normalize(title),
            normalize(artist),
            normalize(album),
            (durationMs / 1000).toString(),
            trackNumber.toString(),
            discNumber.toString(),
            normalize(albumArtist)
        ).joinToString("|")
        val bytes = MessageDigest.getInstance("SHA-1").digest(key.toByteArray(Charsets.UTF_8))
        // Negative bytes still format as two hex digits, so the result is always 40 lowercase
        // chars.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Applied after NFD decomposition, so "Café" becomes "cafe".
     */
    private val COMBINING_MARKS = Regex("\\p{M}+")
    private val SPACES = Regex("\\s+")
}
