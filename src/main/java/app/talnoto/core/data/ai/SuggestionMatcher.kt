package app.talnoto.core.data.ai

import app.talnoto.core.common.TextKeys
import app.talnoto.core.data.music.MusicSearchText

/**
 * Matches AI-suggested tracks against the on-device library: normalise titles and
 * require an exact normalised-title match plus compatible artists.
 */
object SuggestionMatcher {

    /** Minimum title key length for matching a track tagged with a compilation artist. */
    private const val MIN_TITLE_ONLY = 6

    /**
     * Unicode classes keep non-Latin letters and digits, so such titles don't collapse to empty
     * keys.
     */
    private val NON_ALNUM = Regex("[^\\p{L}\\p{N}]")
    // Round or square bracketed segments, together with the whitespace before them.
    private val BRACKETS = Regex("\\s*[(\\[][^)\\]]*[)\\]]")

    fun titleKey(title: String): String =
        NON_ALNUM.replace(TextKeys.normalize(MusicSearchText.cleanTitle(title)), "")

    /**
     * Bare title: cleanTitle, then all bracketed segments removed, then normalize,
     * keeping only letters and digits.
     */
    fun bareTitleKey(title: String): String = NON_ALNUM.replace(
        TextKeys.normalize(BRACKETS.replace(MusicSearchText.cleanTitle(title), "")),
        "",
    )

    fun artistKey(artist: String): String =
        NON_ALNUM.replace(TextKeys.sortKey(MusicSearchText.primaryArtist(artist)), "")

    /**
     * Pure matching logic. A suggested track resolves on an exact title-key hit, or failing
     * that on an exact bare-title-key hit, further required to have a compatible artist.
     * Artist scoring: 0 exact, 1 substring either way (4-char floor), 2 title-only (only for
     * compilation-artist rows with a substantive title). Ties break by lowest Long id, then
     * track id — so the winner doesn't depend on library scan order. Each library track
     * matches at most one suggestion.
     */
    fun match(
        suggested: List<SuggestedTrack>,
        library: List<TrackRef>,
    ): MatchOutcome {
        // Index by title key; empty keys are dropped.
        val byTitle = library.groupBy { titleKey(it.title) }.filterKeys { it.isNotEmpty() }
        // Index by bare title key, used when the title key finds nothing.
        val byBare = library.groupBy { bareTitleKey(it.title) }.filterKeys { it.isNotEmpty() }
        // Ids already claimed. A taken track is skipped, so a repeated suggestion falls to another
        // candidate or stays unmatched.
        val matchedIds = LinkedHashSet<String>()
        val matched = mutableListOf<MatchedTrack>()
        val unmatched = mutableListOf<SuggestedTrack>()

        // Suggestions are handled in list order, so an earlier suggestion wins a library track
        // that a later one also fits.
        for (s in suggested) {
            val key = artistKey(s.artist)
            // The bare-title index is tried whenever the title key yields no untaken candidate
            // that scores, not only when it has no entries.
            val hit = pick(byTitle[titleKey(s.title)], matchedIds, key, titleKey(s.title))
                ?: pick(byBare[bareTitleKey(s.title)], matchedIds, key, bareTitleKey(s.title))
            if (hit != null) {
                matchedIds += hit.id
                matched += MatchedTrack(hit, s)
            } else {
                unmatched += s
            }
        }
        return MatchOutcome(matched, unmatched)
    }

    /** Best-scoring candidate not yet taken, or null if none scores. */
    private fun pick(
        candidates: List<TrackRef>?,
        taken: Set<String>,
        artistKey: String,
        titleKey: String,
    ): TrackRef? =
        (candidates ?: emptyList()).filter { it.id !in taken }
            .mapNotNull { r -> score(r, artistKey, titleKey)?.let { it to r } }
            .minWithOrNull(compareBy({ it.first }, { it.second.id.toLongOrNull() ?: Long.MAX_VALUE }, { it.second.id }))
            ?.second

    /** 0 exact, 1 substring either way (4-char floor), 2 compilation artist with a substantive title, null otherwise. */
    private fun score(ref: TrackRef, suggestedArtistKey: String, titleKey: String): Int? {
        // An empty suggested artist never matches, not even against compilation-artist rows.
        if (suggestedArtistKey.isEmpty()) return null
        if (MusicSearchText.isCompilationArtist(ref.artist)) {
            // The length check uses whichever key found the candidates. For example, "intro" (5
            // chars) is rejected and "runaway" (7) passes.
            return if (titleKey.length >= MIN_TITLE_ONLY) 2 else null
        }
        val key = artistKey(ref.artist)
        if (key.isEmpty()) return null
        return when {
            key == suggestedArtistKey -> 0
            // A substring hit needs both keys to be at least 4 chars long, so "abc" inside "abcd"
            // scores nothing.
            minOf(key.length, suggestedArtistKey.length) >= 4 &&
                (key.contains(suggestedArtistKey) || suggestedArtistKey.contains(key)) -> 1
            else -> null
        }
    }
}
