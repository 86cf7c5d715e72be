package app.talnoto.core.data.music

import app.talnoto.core.model.MatchStatus

/**
 * The "recognize this album" flow.
 *
 * An existing manual match is never replaced, only *refreshed* (its record and missing art). A
 * confident first match is kept; an *uncertain* result is not applied, and the caller is told to let
 * the user choose. The recognizer just reports what happened: [RecognizeOutcome].
 *
 * Call [recognize] for the album, always passing the album's own [albumId].
 */
class AlbumRecognizer(
    private val matcher: MusicMatcher,
    private val matches: MusicMatchRepository,
    /** Optional artwork fetcher; when null no cover is fetched. */
    private val artwork: AlbumArtworkFetcher? = null,
) {
    /** Whether the album currently has a confirmed match, read from a one-off snapshot. */
    suspend fun isAssociated(albumId: String): Boolean =
        matches.albumMatchOnce(albumId)?.let { it.isConfirmed() } == true

    /**
     * Recognize [albumId] using the caller-supplied [title], [artist], and [trackCount].
     *
     * Callers should supply the visible/current local UI model's tags rather than re-reading the
     * resolver by id, so recognition always targets the album that was tapped.
     */
    suspend fun recognize(
        albumId: String,
        title: String,
        artist: String,
        trackCount: Int?,
    ): RecognizeOutcome {
        // This snapshot is taken before any matching, so the prior release can be compared or
        // restored after matchAlbum overwrites the record.
        val existing = matches.albumMatchOnce(albumId)

        // A manual match is never replaced automatically: only refresh it.
        if (existing?.status == MatchStatus.ManuallyMatched && existing.releaseMbid != null) {
            // Matching is skipped entirely; a manual match without a releaseMbid falls through and
            // is matched like a new album.
            return refreshOnly(albumId, existing)
        }

        // An auto match lacking a releaseMbid is treated as not yet associated.
        if (existing?.status == MatchStatus.AutoMatched && existing.releaseMbid != null) {
            // A confident better match replaces the record; the same release refreshes metadata.
            // An uncertain retry restores the current match and refreshes only.
            matcher.matchAlbum(albumId, title, artist, trackCount)
            // matchAlbum's return value is ignored; the outcome comes from what it persisted, read
            // back here.
            val after = matches.albumMatchOnce(albumId)
            return when (after?.status) {
                MatchStatus.AutoMatched -> {
                    // Fill the cover if it's still missing; the record itself is untouched.
                    fetchAlbumCoverIfMissing(matches, artwork, albumId)
                    // The same release id means only metadata changed, so this reports Refreshed;
                    // a different id reports Matched.
                    if (after.releaseMbid == existing.releaseMbid) {
                        RecognizeOutcome.Refreshed(after.title ?: existing.title)
                    } else {
                        RecognizeOutcome.Matched(after.title ?: title) // repaired to the better release
                    }
                }
                else -> {
                    // Unmatched / uncertain retry: keep the existing link, refresh its metadata and
                    // fill missing art.
                    matches.upsertAlbumMatch(existing)
                    // The old match was written back just above, so this refreshes the previous
                    // release, not whatever the retry stored.
                    refreshOnly(albumId, existing)
                }
            }
        }

        // Not yet associated: a confident first match is reported as matched, an uncertain one
        // asks the user to choose.
        matcher.matchAlbum(albumId, title, artist, trackCount)
        fetchAlbumCoverIfMissing(matches, artwork, albumId)
        val persisted = matches.albumMatchOnce(albumId)
        return when (persisted?.status) {
            MatchStatus.AutoMatched -> RecognizeOutcome.Matched(persisted.title ?: title)
            MatchStatus.NeedsConfirmation -> RecognizeOutcome.NeedsChoice
            else -> RecognizeOutcome.NoResult
        }
    }

    /**
     * Re-pull the CURRENT match — the resolver's record and missing cover art — without applying a
     * new ranking to the album. Falls back to [current]'s title when the stored match has none.
     */
    private suspend fun refreshOnly(albumId: String, current: AlbumMatch): RecognizeOutcome {
        matcher.refreshDetails(albumId)
        fetchAlbumCoverIfMissing(matches, artwork, albumId)
        // This is read after the refresh so the title reflects the re-pulled record.
        val title = matches.albumMatchOnce(albumId)?.title ?: current.title
        return RecognizeOutcome.Refreshed(title)
    }
}

// A match counts as confirmed when it was either auto-matched or set manually.
private fun AlbumMatch.isConfirmed(): Boolean =
    status == MatchStatus.AutoMatched || status == MatchStatus.ManuallyMatched

/**
 * Fetches a front cover for an album whose match is confirmed but has no
 * `coverArtLocalPath` yet.
 *
 * Writes the result back into the existing [MusicMatchRepository] match record on
 * success; failures of the fetch are ignored.
 */
internal suspend fun fetchAlbumCoverIfMissing(
    matches: app.talnoto.core.data.music.MusicMatchRepository,
    fetcher: app.talnoto.core.data.music.AlbumArtworkFetcher?,
    albumId: String,
) {
    if (fetcher == null) return
    val match = matches.albumMatchOnce(albumId) ?: return
    // Only confirmed matches get artwork.
    if (match.status != MatchStatus.AutoMatched && match.status != MatchStatus.ManuallyMatched) return
    if (match.coverArtLocalPath != null) return
    val release = match.releaseMbid ?: return
    val saved = runCatching { fetcher.fetchFrontCover(release, match.releaseGroupMbid) }
        .getOrNull() ?: return
    matches.upsertAlbumMatch(match.copy(coverArtLocalPath = saved))
}
