package app.talnoto.core.data.music

import app.talnoto.core.common.Clock
import app.talnoto.core.data.video.MatchDecision
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.ReferenceTrack

/**
 * Matches a local album to a release from the metadata provider and persists the
 * result. The album identity is the `(album title, artist)` pair read from the
 * file tags (the `albumId`).
 *
 * Uses [MusicMatchScoring] + [MatchDecision] to score and decide. Only a
 * [MatchDecision.Auto] outcome is stored as a match; an ambiguous outcome is
 * stored as `NeedsConfirmation` and no outcome as `NoMatch`.
 */
class MusicMatcher(
    private val provider: MusicMetadataProvider,
    private val matches: MusicMatchRepository,
    private val clock: Clock,
    // Optional: when present, matched albums get their front cover downloaded.
    private val artwork: AlbumArtworkFetcher? = null,
) {
    /**
     * Searches for [title]+[artist] and persists the best decision. [trackCount]
     * (local files' track count) and [title]+[artist] feed the quality score; it
     * only writes an automatic match when the decision is [MatchDecision.Auto].
     */
    suspend fun matchAlbum(albumId: String, title: String, artist: String, trackCount: Int? = null) {
        val now = clock.nowMs()
        // A failed search is treated like an empty result, so the album is stored as NoMatch.
        val candidates = runCatching { provider.searchAlbum(AlbumQuery(title, artist)) }.getOrElse { emptyList() }

        val scored = candidates
            .map { it to MusicMatchScoring.score(title, artist, it.title, it.artist, trackCount, it.trackCount) }
            .sortedByDescending { it.second }

        // Near-ties among editions of the same release group are collapsed into
        // an automatic match instead of being left ambiguous.
        val decision = decideWithEditions(scored, trackCount)

        val match = when (decision) {
            is MatchDecision.Auto -> resolve(albumId, decision.candidate, decision.score, MatchStatus.AutoMatched, now)
            MatchDecision.Ambiguous -> AlbumMatch(albumId, MatchStatus.NeedsConfirmation, lastAttemptMs = now)
            MatchDecision.None -> AlbumMatch(albumId, MatchStatus.NoMatch, lastAttemptMs = now)
        }
        matches.upsertAlbumMatch(match)
    }

    /**
     * Top-scoring near-tie collapses to Auto if the close candidates are all
     * editions of the same *release-group* before offering the user an Ambiguous
     * choice. We prefer the pressing whose [ReleaseCandidate.trackCount] is
     * closest to the local album's track count; a `null` [localTrackCount]
     * still yields a winner (falling back to the earliest release date).
     */
    private fun decideWithEditions(
        scored: List<Pair<ReleaseCandidate, Double>>,
        localTrackCount: Int?,
    ): MatchDecision<ReleaseCandidate> {
        val base = MusicMatchScoring.decide(scored)
        if (base != MatchDecision.Ambiguous) return base
        // This relies on decide returning Ambiguous only for a non-empty list.
        val top = scored.first().second
        // Only strong near-ties are collapsed; a weak ambiguous result stays Ambiguous for the
        // user to resolve.
        if (top < MusicMatchScoring.AUTO_MATCH_THRESHOLD) return base
        // A candidate counts as close when within 0.12 of the top score. With a top of 0.93, a
        // candidate at 0.82 is kept and one at 0.80 is dropped. The top entry always passes, so
        // the set is never empty.
        val close = scored.filter { top - it.second < MusicMatchScoring.AUTO_MATCH_MARGIN }
        val groups = close.map { it.first.releaseGroupMbid }.distinct()
        // Every close candidate must share one known release group. A null group is treated as
        // unknown and never merged.
        if (groups.size != 1 || groups.single() == null) return base
        // The ordering is: nearest track count first, then dated before undated (false sorts
        // before true), then the lowest date string.
        val winner = close.minWith(compareBy(
            { trackCountDistance(localTrackCount, it.first.trackCount) },
            { it.first.date.isNullOrBlank() },
            { it.first.date.orEmpty() },
        ))
        return MatchDecision.Auto(winner.first, winner.second)
    }

    private fun trackCountDistance(local: Int?, candidate: Int?): Int =
        when {
            // Without a local count every distance is 0, so the date alone picks the winner.
            local == null -> 0
            // Candidates with an unknown track count sort after any known one.
            candidate == null -> Int.MAX_VALUE
            else -> kotlin.math.abs(local - candidate)
        }

    /**
     * The manual route — the user picked [candidate] from the candidate list.
     * Stored with [MatchStatus.ManuallyMatched] and a perfect score, its details
     * fetched the same way.
     */
    suspend fun applyManualMatch(albumId: String, candidate: ReleaseCandidate) {
        val now = clock.nowMs()
        // A manual pick always stores a score of 1.0, whatever the scorer would give.
        val match = resolve(albumId, candidate, 1.0, MatchStatus.ManuallyMatched, now)
        matches.upsertAlbumMatch(match)
        // Download the cover for the chosen release.
        ensureCover(albumId)
    }

    /**
     * Ensures a matched album has its cover downloaded. No-op when there is no
     * fetcher, no match, the album isn't matched, the cover is already local, or
     * the download fails.
     */
    suspend fun ensureCover(albumId: String) {
        val fetcher = artwork ?: return
        val match = matches.albumMatchOnce(albumId) ?: return
        if (match.status != MatchStatus.AutoMatched && match.status != MatchStatus.ManuallyMatched) return
        if (match.coverArtLocalPath != null) return
        val releaseMbid = match.releaseMbid ?: return
        // A failed or empty download leaves no local path, so a later call tries again.
        val path = runCatching { fetcher.fetchFrontCover(releaseMbid, match.releaseGroupMbid) }
            .getOrNull() ?: return
        matches.upsertAlbumMatch(match.copy(coverArtLocalPath = path))
    }

    /**
     * Builds an [AlbumMatch] for a chosen/matched [candidate]: fetches the full
     * release for details, falling back to the candidate's own fields if that
     * lookup fails, and stamps [status]/[score]/[attemptMs].
     */
    private suspend fun resolve(
        albumId: String,
        candidate: ReleaseCandidate,
        score: Double,
        status: MatchStatus,
        attemptMs: Long,
    ): AlbumMatch {
        val details = runCatching { provider.getRelease(candidate.releaseMbid) }.getOrNull()
        return AlbumMatch(
            albumId = albumId,
            status = status,
            provider = provider.id,
            releaseMbid = candidate.releaseMbid,
            releaseGroupMbid = details?.releaseGroupMbid ?: candidate.releaseGroupMbid,
            title = details?.title ?: candidate.title,
            artist = details?.artist ?: candidate.artist,
            date = details?.date ?: candidate.date,
            matchScore = score,
            matchedAtMs = attemptMs,
            lastAttemptMs = attemptMs,
        ).withDetails(details, attemptMs)
    }

    /**
     * Refetches the release for an already-matched album and updates its
     * enrichment, filling in a missing date and release group from the fetched
     * release while leaving status/score/id alone.
     */
    suspend fun refreshDetails(albumId: String) {
        val match = matches.albumMatchOnce(albumId) ?: return
        val releaseMbid = match.releaseMbid ?: return
        if (match.status != MatchStatus.AutoMatched && match.status != MatchStatus.ManuallyMatched) return
        // If the lookup fails, the stored match is left exactly as it was.
        val details = runCatching { provider.getRelease(releaseMbid) }.getOrNull() ?: return
        // Enrichment fields are replaced by the fetched values. Date and release group are only
        // filled when missing, so existing values win.
        matches.upsertAlbumMatch(
            match.withDetails(details, clock.nowMs()).copy(
                date = match.date ?: details.date,
                releaseGroupMbid = match.releaseGroupMbid ?: details.releaseGroupMbid,
            ),
        )
    }

    /** Folds [details] into this match's enrichment columns (display untouched). */
    private fun AlbumMatch.withDetails(details: ReleaseMetadata?, attemptMs: Long): AlbumMatch =
        details?.let {
            // Every enrichment field is overwritten, including with nulls from the fetched
            // release. Title, artist and date are not touched.
            copy(
                label = it.label,
                catalogNumber = it.catalogNumber,
                country = it.country,
                releaseType = it.releaseType,
                barcode = it.barcode,
                mediaFormat = it.mediaFormat,
                discCount = it.discCount,
                credits = it.credits,
                tracklist = it.recordings.map { r -> ReferenceTrack(r.discNumber, r.position, r.title) },
                detailsAtMs = attemptMs,
            )
        } ?: this
}
