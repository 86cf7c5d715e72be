package app.talnoto.core.data.music

import app.talnoto.core.model.MatchStatus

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
