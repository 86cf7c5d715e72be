package app.talnoto.core.data.music

import app.talnoto.core.common.TextKeys

/** Text helpers for music search. Pure Kotlin. */
object MusicSearchText {

    private val EDITION_WORDS = Regex(
        "remaster|deluxe|anniversary|edition|expanded|bonus|reissue|re-issue|special|collector" +
            "|legacy|version|\\bep\\b|single|cd\\s*\\d|disc\\s*\\d|disco\\s*\\d|\\bvol\\b",
        RegexOption.IGNORE_CASE,
    )
    /**
     * Matches one (...) or [...] group without nesting, plus the whitespace before it, so removing
     * it leaves no stray gap.
     */
    private val BRACKETS = Regex("\\s*[(\\[]([^)\\]]*)[)\\]]")
    private val TRAILING_EP = Regex("\\s*[-–]\\s*(ep|single)\\s*$", RegexOption.IGNORE_CASE)
    private val TRAILING_EDITION = Regex(
        "\\s*[-–]\\s*[^-–]*(remaster|deluxe|anniversary|edition|expanded)[^-–]*$",
        RegexOption.IGNORE_CASE,
    )
    /**
     * Only a bare four-digit year from 1900 to 2099 counts, e.g. "(2011)".
     */
    private val YEAR_ONLY = Regex("^\\s*(19|20)\\d{2}\\s*$")

    /** Strips edition/disc decorations: `Baile Do Vento (Vol. 8)` -> `Baile Do Vento`. */
    fun cleanTitle(title: String): String {
        var t = BRACKETS.replace(title) { m ->
            val inside = m.groupValues[1]
            // A bracket is dropped only if it holds an edition word or a year, so "(Live)" stays.
            if (EDITION_WORDS.containsMatchIn(inside) || YEAR_ONLY.matches(inside)) "" else m.value
        }
        t = TRAILING_EP.replace(t, "")
        t = TRAILING_EDITION.replace(t, "")
        // If stripping empties the title, e.g. "(Deluxe)", the trimmed original is returned
        // instead.
        return t.trim().ifEmpty { title.trim() }
    }

    private val GUEST_SEPARATOR = Regex(
        "\\s+(?:&|feat\\.?|ft\\.?|featuring|and|e|con|with|x|vs\\.?)\\s+" +
            "|\\s*[,;]\\s*|\\s+/\\s+",
        RegexOption.IGNORE_CASE,
    )
    private val NON_ALNUM = Regex("[^\\p{L}\\p{N}]")

    /** "Iara Rennó e Mundo Livre S/A" -> "Iara Rennó"; "Ty Segall, Mikal Cronin" -> "Ty Segall". */
    /** Collapsed-normalized tokens for "various artists", in several languages. */
    private val COMPILATION = setOf(
        "artistivari",      // Italian "Artisti Vari"
        "aavv",             // AA.VV. etc. normalized
        "va",               // bare "V.A."
        "various",
        "variousartists",
        "variosartistas",   // Spanish
        "divers",
    )

    /** Compilation-style tags that should render as a single "Various Artists" bucket. */
    fun isCompilationArtist(artist: String): Boolean {
        // Removing every non-letter, non-digit character lets dotted or spaced spellings match the
        // collapsed keys.
        val key = NON_ALNUM.replace(TextKeys.normalize(artist), "")
        return key in COMPILATION
    }

    /** Display name for compilation buckets. */
    const val VARIOUS_ARTISTS = "Various Artists"

    fun primaryArtist(artist: String): String {
        val a = artist.trim()
        if (a.isEmpty()) return ""
        if (isCompilationArtist(a)) return VARIOUS_ARTISTS
        // With limit 2, only the text before the first separator is kept; a leading comma leaves
        // that part empty, so the whole name is returned.
        return GUEST_SEPARATOR.split(a, limit = 2).first().trim().ifEmpty { a }
    }

    /** Extracts a MusicBrainz id embedded in a url or string. */
    fun extractMbid(input: String): String? =
        MBID.find(input)?.value?.lowercase()

    /**
     * Only the first UUID-shaped match is used, and it is lowercased.
     */
    private val MBID =
        Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")

    fun words(text: String): List<String> =
        NON_ALNUM.split(text).filter { it.isNotEmpty() }
}
