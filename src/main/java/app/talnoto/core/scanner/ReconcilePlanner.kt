package app.talnoto.core.scanner

/**
 * The reconciler's decision core, pure and JVM-testable — no Android, no coroutines.
 * Classifies each freshly scanned track against the previously known rows:
 *
 *  1. URI match — unchanged tracks are only counted; changed ones are reported as moved.
 *  2. MediaStore ID — a known row carrying the scanned track's MediaStore id is matched,
 *     provided exactly one such unclaimed row exists.
 *  3. fingerprint — the fallback when no MediaStore id match is found; again only a single
 *     unclaimed row with that fingerprint counts as a match. A known row already claimed by
 *     an earlier scanned track is skipped, so the later track becomes an addition.
 *  4. no match → add; unmatched known rows → tombstone — unless the guard trips (too large
 *     a share of the live library went unmatched), in which case no tombstones are planned
 *     and the plan is flagged as quarantined.
 */
object ReconcilePlanner {
    // Guard: more than this fraction of a library of at least GUARD_MIN_LIBRARY live
    // tracks going unmatched in one scan suppresses tombstoning.
    const val GUARD_FRACTION = 0.5
    const val GUARD_MIN_LIBRARY = 20

    fun plan(
        scanned: List<CanonicalTrack>,
        known: List<KnownTrack>,
    ): ReconcilePlan {
        // If several known rows share a URI, the last one in the list is the one matched.
        val knownByUri = known.associateBy { it.uri }
        val knownByMediaStoreId = known
            .filter { it.mediaStoreId != null }
            .groupBy { it.mediaStoreId!! }
        val knownByFingerprint = known.groupBy { it.fingerprint }

        val matchedIds = HashSet<Long>()
        val moved = mutableListOf<Pair<Long, CanonicalTrack>>()
        val additions = mutableListOf<CanonicalTrack>()
        var unchanged = 0
        var resurrected = 0

        for (track in scanned) {
            val exact = knownByUri[track.uri]
            // A row already claimed by an earlier scanned track falls through to identity
            // resolution rather than matching twice.
            if (exact != null && matchedIds.add(exact.id)) {
                if (isUnchanged(exact, track)) {
                    unchanged++
                } else {
                    moved += exact.id to track
                }
                // A missing row is never unchanged, so a resurrected track is always reported as
                // moved.
                if (exact.missingSince != null) resurrected++
                continue
            }
            // Unmatched by URI — resolve identity: MediaStore id, then fingerprint.
            // Matches already claimed by an earlier track are skipped.
            val identity = knownByMediaStoreId[track.source.mediaStoreId]
                ?.singleOrNull { it.id !in matchedIds }
                ?: knownByFingerprint[track.fingerprint]
                    ?.singleOrNull { it.id !in matchedIds }

            // An ambiguous MediaStore id (two or more unclaimed rows) falls back to fingerprint;
            // an ambiguous fingerprint makes the track an addition.
            if (identity != null && matchedIds.add(identity.id)) {
                moved += identity.id to track
                if (identity.missingSince != null) resurrected++
            } else {
                additions += track
            }
        }

        // Rows already missing are neither re-tombstoned nor counted toward the guard.
        val unmatched = known.filter { it.missingSince == null && it.id !in matchedIds }
        val stillAlive = known.count { it.missingSince == null }
        // With 40 live rows, 21 unmatched trips the guard but 20 do not. Below 20 live rows the
        // guard never trips.
        val burstGuard = stillAlive >= GUARD_MIN_LIBRARY &&
            unmatched.size > stillAlive * GUARD_FRACTION
        val tombstones = if (burstGuard) emptyList() else unmatched.map { it.id }

        return ReconcilePlan(
            inserts = additions,
            updates = moved,
            unchanged = unchanged,
            missingIds = tombstones,
            restoredCount = resurrected,
            guardTriggered = burstGuard,
        )
    }

    /** True when a matched row needs no write: same bytes, same file facts, still alive. */
    private fun isUnchanged(k: KnownTrack, c: CanonicalTrack): Boolean = k.missingSince == null &&
        k.dateModifiedMs == c.source.dateModifiedMs &&
        k.sizeBytes == c.source.sizeBytes &&
        k.fingerprint == c.fingerprint &&
        // A stored title only counts as unchanged when it equals the scanned one.
        (k.title == null || k.title == c.title) &&
        k.mediaStoreId != null && k.mediaStoreId == c.source.mediaStoreId
}
