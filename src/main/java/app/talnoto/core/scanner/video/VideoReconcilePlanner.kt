package app.talnoto.core.scanner.video

/**
 * Pure: matches a canonical video scan against the known video library and yields the minimal
 * writer work plus a MediaStore-drift safety guard.
 */
object VideoReconcilePlanner {

    /** If more than this fraction of a >= GUARD_MIN_LIBRARY library would go missing in one pass, mark none (drift guard). */
    const val GUARD_FRACTION = 0.5
    const val GUARD_MIN_LIBRARY = 20

    /**
     * Matching runs in two passes: every URI match is claimed before any MediaStore id or
     * fingerprint fallback, so a fallback can never take a row that a later scan matches by URI.
     */
    fun plan(scanned: List<CanonicalVideo>, known: List<KnownVideo>): VideoReconcilePlan {
        val byUri = known.associateBy { it.uri }
        val byMediaStore = known.filter { it.mediaStoreId != null }.groupBy { it.mediaStoreId!! }
        val byFingerprint = known.groupBy { it.fingerprint }

        val inserts = ArrayList<CanonicalVideo>()
        val updates = ArrayList<Pair<Long, CanonicalVideo>>()
        val pending = ArrayList<CanonicalVideo>()
        val seen = HashSet<Long>()
        var unchanged = 0
        var resurrected = 0

        // URI matches claim their rows first; the rest fall back to MediaStore id, then a unique fingerprint.
        for (s in scanned) {
            // A known row is claimed at most once. A second scan with the same URI goes to the
            // fallback passes instead.
            val hit = byUri[s.uri]?.takeIf { it.id !in seen }
            if (hit != null) {
                seen += hit.id
                // Rows with missingSince set never count as unchanged, so a resurrected row is
                // always rewritten.
                if (isUnchanged(hit, s)) unchanged++ else updates += hit.id to s
                if (hit.missingSince != null) resurrected++
                continue
            }
            pending += s
        }

        for (s in pending) {
            // The match must be the single unclaimed row. Ambiguous MediaStore ids fall through to
            // fingerprint, and ambiguous fingerprints become inserts.
            val match = byMediaStore[s.source.mediaStoreId]?.filter { it.id !in seen }?.singleOrNull()
                ?: byFingerprint[s.fingerprint]?.filter { it.id !in seen }?.singleOrNull()
            if (match != null && match.id !in seen) {
                seen += match.id
                updates += match.id to s
                if (match.missingSince != null) resurrected++
            } else {
                inserts += s
            }
        }

        // Rows already missing are neither re-marked nor counted toward the guard total.
        val absent = known.filter { it.missingSince == null && it.id !in seen }
        val total = known.count { it.missingSince == null }
        // Example: 40 present rows with 21 absent trips the guard because 21 > 20, so nothing is
        // marked. Libraries under 20 present rows never trip it.
        val guardTripped = total >= GUARD_MIN_LIBRARY && absent.size > total * GUARD_FRACTION
        val markMissing = if (guardTripped) emptyList() else absent.map { it.id }

        return VideoReconcilePlan(
            inserts,
            updates,
            unchanged,
            markMissing,
            resurrected,
            guardTripped,
        )
    }

    private fun isUnchanged(k: KnownVideo, s: CanonicalVideo): Boolean =
        k.missingSince == null &&
            k.dateModifiedMs == s.source.dateModifiedMs &&
            k.sizeBytes == s.source.sizeBytes &&
            k.fingerprint == s.fingerprint &&
            k.mediaStoreId == s.source.mediaStoreId
}
