package app.talnoto.core.model

import java.text.Normalizer

/**
 * Assigns the display order and track number of every track, one disc at a time.
 */
object TrackNumbering {

    /**
     * Numbers and orders [tracks] for display.
     *
     * @param reference the album's tracklist; read only in Auto mode.
     */
    fun arrange(
        tracks: List<Track>,
        mode: TrackNumberingMode,
        reference: List<ReferenceTrack> = emptyList(),
    ): ArrangedTracks {
        val ordered = ArrayList<Track>(tracks.size)
        val numbers = HashMap<String, Int>(tracks.size)
        // Discs are emitted in ascending order, so the display order runs disc by disc.
        val discs = tracks.map { it.discNumber }.distinct().sorted()
        for (disc in discs) {
            // Filtering keeps input order, which byTags uses for the positions of tagless tracks.
            val group = tracks.filter { it.discNumber == disc }
            val numbered = when (mode) {
                TrackNumberingMode.Renumber -> byFileName(group)
                TrackNumberingMode.Tags -> byTags(group)
                // A collection spanning several discs matches each track against
                // its own disc's tracklist — pool every disc's entry by title and
                // the duplicate generic names ("Intro", "Outro", "Interlude")
                // collide across discs, stamping two tracks with one position.
                TrackNumberingMode.Auto -> auto(group, reference, restrictDisc = disc.takeIf { discs.size > 1 })
            }
            for ((track, number) in numbered) {
                ordered.add(track)
                // Keyed by track id, so a repeated id keeps only its last number.
                numbers[track.id] = number
            }
        }
        return ArrangedTracks(ordered, numbers)
    }

    /**
     * Whether a group's tag numbers can't be used as they are: any track lacking a
     * tag (`0` or less), or the same tag shared by two tracks.
     */
    internal fun needsRenumbering(numbers: List<Int>): Boolean {
        // An empty group needs no renumbering and comes back empty from byTags.
        if (numbers.any { it <= 0 }) return true
        return numbers.distinct().size != numbers.size
    }

    /** Tag numbers as they are; a track without one takes its position in the group. */
    private fun byTags(group: List<Track>): List<Pair<Track, Int>> =
        group.mapIndexed { index, track -> track to (track.trackNumber.takeIf { it > 0 } ?: (index + 1)) }

    /** Natural file-name (or title) order, numbered from 1. */
    private fun byFileName(group: List<Track>): List<Pair<Track, Int>> =
        group.sortedWith(compareBy(NaturalOrder) { it.fileName ?: it.title })
            .mapIndexed { index, track -> track to index + 1 }

    /**
     * Tag numbers when they're usable. Otherwise, when unique tags anchor at least
     * two tracks and half the disc, only the gaps around them are filled (see
     * [fillConflicts]); failing that the reference tracklist numbers the disc, and
     * file-name order is the last resort.
     */
    private fun auto(
        group: List<Track>,
        reference: List<ReferenceTrack>,
        restrictDisc: Int?,
    ): List<Pair<Track, Int>> {
        val numbers = group.map { it.trackNumber }
        if (!needsRenumbering(numbers)) return byTags(group)

        // Tags are counted over the whole disc. For example, tags [1, 2, 2, 4] anchor only 1 and
        // 4, which is two of four tracks, enough to fill the gaps.
        val uniqueCount = group.groupingBy { it.trackNumber }.eachCount()
        val anchored = group.filter { it.trackNumber > 0 && uniqueCount.getValue(it.trackNumber) == 1 }
        // Reference entries matched to the tracks by title
        val matches = matchReference(group, reference, restrictDisc)
        // Enough tags to anchor the disc — fill the holes around them
        if (anchored.size >= 2 && anchored.size * 2 >= group.size) return fillConflicts(group, anchored, matches)
        // Too few tags to trust — the reference tracklist numbers every track, else the file names do
        return fromReference(group, matches) ?: byFileName(group)
    }

    /**
     * Keeps the anchored tags verbatim and renumbers only the conflicting and
     * tagless tracks into the numbers the anchors left unclaimed. A reference match
     * takes its own position when that is still free; the rest fill the remaining
     * numbers in file-name order.
     */
    private fun fillConflicts(
        group: List<Track>,
        anchored: List<Track>,
        matches: Map<String, ReferenceTrack>,
    ): List<Pair<Track, Int>> {
        val claimed = anchored.map { it.trackNumber }.toMutableSet()
        // Unclaimed numbers up to the larger of the disc's size and its highest anchor
        val free = (1..maxOf(group.size, anchored.maxOf { it.trackNumber })).filter { it !in claimed }.toMutableList()
        val anchoredIds = anchored.map { it.id }.toSet()
        val corrected = HashMap<String, Int>()
        // A title the reference resolved names its position; two matches onto one position stack — hold the later back
        for (track in group.filter { it.id !in anchoredIds }) {
            val position = matches[track.id]?.position ?: continue
            // A reference position already held by an anchor, or beyond the free range, is
            // skipped, and that track falls through to file-name order.
            if (position in free && position !in corrected.values) {
                corrected[track.id] = position
                free.remove(position)
            }
        }
        // What remains fills the leftover positions in file-name order
        val remaining = group.filter { it.id !in anchoredIds && it.id !in corrected }
            .sortedWith(compareBy(NaturalOrder) { it.fileName ?: it.title })
        // Cannot run out (see the range above). For example, anchors 1 and 4 on a four-track disc
        // leave [2, 3] for the other two tracks.
        for (track in remaining) corrected[track.id] = free.removeAt(0)
        return group.map { track -> track to (if (track.id in anchoredIds) track.trackNumber else corrected.getValue(track.id)) }
            .sortedBy { it.second }
    }

    /**
     * Numbers the disc from the reference tracklist when at least three tracks, and
     * at least half of the disc, matched an entry; `null` otherwise.
     */
    private fun fromReference(
        group: List<Track>,
        matches: Map<String, ReferenceTrack>,
    ): List<Pair<Track, Int>>? {
        // For example, a four-track disc needs 3 matches and a ten-track disc needs 5.
        if (matches.size < 3 || matches.size * 2 < group.size) return null
        // Matched tracks first, in reference order
        val matchedFirst = group.filter { it.id in matches }
            .sortedWith(compareBy<Track> { matches.getValue(it.id).disc }.thenBy { matches.getValue(it.id).position })
        // Tracklist positions only order one disc; across discs they restart at
        // 1, so fall back to a sequential count over the merged result
        val singleDisc = matches.values.map { it.disc }.distinct().size == 1
        val numberedMatched = matchedFirst.mapIndexed { index, track ->
            track to (if (singleDisc) matches.getValue(track.id).position else index + 1)
        }
        // Unmatched tracks follow in file-name order, numbered after the highest matched number
        val tail = group.filter { it.id !in matches }.sortedWith(compareBy(NaturalOrder) { it.fileName ?: it.title })
        // Positions may leave gaps. Matched positions 2, 5 and 7 start the tail at 8.
        val base = (numberedMatched.maxOfOrNull { it.second } ?: 0) + 1
        return numberedMatched + tail.mapIndexed { index, track -> track to (base + index) }
    }

    // MARK: - Title matching

    /**
     * Pairs each track with at most one reference entry (of [restrictDisc] when
     * given) whose title is similar enough, best scores first.
     */
    private fun matchReference(
        group: List<Track>,
        reference: List<ReferenceTrack>,
        restrictDisc: Int?,
    ): Map<String, ReferenceTrack> {
        val candidates = reference.filter { restrictDisc == null || it.disc == restrictDisc }
        if (candidates.isEmpty() || group.isEmpty()) return emptyMap()

        val entries = group.associate { it.id to titleKey(it.title) }
        val refKeys = candidates.associateWith { titleKey(it.title) }
        val pairs = mutableListOf<Triple<Double, Track, ReferenceTrack>>()
        for (track in group) {
            val entry = entries.getValue(track.id)
            for (ref in candidates) {
                val score = titleSimilarity(entry, refKeys.getValue(ref))
                // Partial overlaps are scaled by 0.9, so passing this needs the loose words to
                // overlap by about three quarters of their union.
                if (score >= MIN_TITLE_SIMILARITY) pairs += Triple(score, track, ref)
            }
        }
        // Confident matches outrank weaker ones; ties prefer the earlier disc and position
        pairs.sortWith(
            compareByDescending<Triple<Double, Track, ReferenceTrack>> { it.first }
                .thenBy { it.third.disc }
                .thenBy { it.third.position },
        )
        val takenTracks = HashSet<String>()
        val takenRefs = HashSet<ReferenceTrack>()
        val matches = HashMap<String, ReferenceTrack>()
        // Greedy assignment in score order: each track and each reference entry is used at most
        // once, so a later, weaker pair for either is dropped.
        for ((_, track, ref) in pairs) {
            if (track.id in takenTracks || ref in takenRefs) continue
            takenTracks += track.id
            takenRefs += ref
            matches[track.id] = ref
        }
        return matches
    }

    /**
     * A title reduced to three tiers of words, all without guest credits: the whole
     * title; the title also without edition markers; and the title without *any*
     * bracket.
     */
    private class TitleKey(val full: List<String>, val loose: List<String>, val core: List<String>)

    /**
     * Exact tiers score fixed values; otherwise the word overlap of the loose tiers,
     * capped so it never out-ranks an exact tier.
     */
    private fun titleSimilarity(a: TitleKey, b: TitleKey): Double {
        /**
         * A title with no letters or digits never matches anything.
         */
        if (a.full.isEmpty() || b.full.isEmpty()) return 0.0
        if (a.full == b.full) return 1.0
        if (a.loose == b.loose) return 0.95
        if (a.core == b.core) return 0.8
        val aWords = a.loose.toSet()
        val bWords = b.loose.toSet()
        /**
         * The union is never empty, because an empty loose tier falls back to the full words,
         * which were checked non-empty above.
         */
        return aWords.intersect(bWords).size * 0.9 / aWords.union(bWords).size
    }

    /** The spellings used to credit a guest are credits, not a name to match on. */
    private val GUEST_BRACKET = Regex("""\s*[(\[]\s*(?:feat\.?|ft\.?|featuring|with|con)\b[^)\]]*[)\]]""", RegexOption.IGNORE_CASE)

    /** Bracketed edition markers: remasters, versions, mono or stereo. */
    private val EDITION_BRACKET = Regex("""\s*[(\[][^)\]]*\b(?:remaster\w*|version|mono|stereo)\b[^)\]]*[)\]]""", RegexOption.IGNORE_CASE)

    private val MARKS = Regex("\\p{M}+")
    private val NON_ALNUM = Regex("[^\\p{L}\\p{N}]+")

    /** Minimum title similarity for a reference match. */
    private const val MIN_TITLE_SIMILARITY = 0.675
    private val ANY_BRACKET = Regex("""\s*[(\[][^)\]]*[)\]]""")

    /** Accent-folded lowercase words. */
    private fun tokens(s: String): List<String> {
        // NFKD splits accented letters into a base letter plus combining marks, which are then
        // dropped, so "é" matches "e".
        val folded = Normalizer.normalize(s, Normalizer.Form.NFKD).replace(MARKS, "").lowercase()
        return folded.split(NON_ALNUM).filter { it.isNotEmpty() }
    }

    private fun titleKey(title: String): TitleKey {
        // Guest credits are left out of every tier
        val pressing = title.replace(GUEST_BRACKET, "")
        // A title made only of an edition bracket, for example "(Mono Version)", keeps its words
        // instead of matching nothing.
        val loose = tokens(pressing.replace(EDITION_BRACKET, "")).ifEmpty { tokens(pressing) }
        val noBrackets = pressing.replace(ANY_BRACKET, "")
        return TitleKey(full = tokens(pressing), loose = loose, core = noBrackets.let(::tokens).ifEmpty { loose })
    }

    /**
     * Case-insensitive natural order: numeric runs compare by value (leading zeros
     * ignored), other runs lexicographically, so "track2" sorts before "track10".
     */
    object NaturalOrder : Comparator<String> {
        /** Maximal digit or non-digit runs. */
        private val chunks = Regex("""\d+|\D+""")

        override fun compare(a: String, b: String): Int {
            val ca = chunks.findAll(a.lowercase()).map { it.value }.toList()
            val cb = chunks.findAll(b.lowercase()).map { it.value }.toList()
            for (i in 0 until minOf(ca.size, cb.size)) {
                val x = ca[i]
                val y = cb[i]
                // Each run is non-empty and is all digits or all non-digits, so the first
                // character decides its kind.
                val result = if (x[0].isDigit() && y[0].isDigit()) {
                    val vx = x.trimStart('0')
                    val vy = y.trimStart('0')
                    // Digit runs are compared by length and then lexically, so arbitrarily long
                    // numbers never overflow. "007" and "7" compare equal, and comparison moves on
                    // to the next run.
                    if (vx.length != vy.length) vx.length - vy.length else vx.compareTo(vy)
                } else {
                    x.compareTo(y)
                }
                if (result != 0) return result
            }
            // When all shared runs are equal, the name with fewer runs sorts first.
            return ca.size - cb.size
        }
    }
}
