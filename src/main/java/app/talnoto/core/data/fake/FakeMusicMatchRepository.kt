/*
 * Keeps every album match in one state flow keyed by album id, and each write replaces the whole
 * map. Observers of albumMatch see each upsert or clear as a new emission. The other reads take a
 * snapshot of the current map to choose albums to search, retry or fetch details for.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.music.AlbumMatch
import app.talnoto.core.data.music.MusicMatchRepository
import app.talnoto.core.model.MatchStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** In-memory [MusicMatchRepository]. */
class FakeMusicMatchRepository : MusicMatchRepository {
    private val albumMatches = MutableStateFlow<Map<String, AlbumMatch>>(emptyMap())

    override fun albumMatch(albumId: String): Flow<AlbumMatch?> =
        albumMatches.map { it[albumId] }

    override suspend fun albumMatchOnce(albumId: String): AlbumMatch? = albumMatches.value[albumId]

    override suspend fun albumsWithoutMatch(candidateIds: List<String>): List<String> =
        candidateIds.filterNot { albumMatches.value.containsKey(it) }

    /**
     * A match with no recorded attempt counts as attempted at 0. With a cutoff of 1000,
     * lastAttemptMs null or 999 is picked, but 1000 is not.
     */
    override suspend fun albumsToRetry(attemptedBeforeMs: Long): List<String> =
        albumMatches.value.values
            .filter {
                (it.status == MatchStatus.NoMatch || it.status == MatchStatus.NeedsConfirmation) &&
                    (it.lastAttemptMs ?: 0L) < attemptedBeforeMs
            }
            .map { it.albumId }

    /**
     * Only matched albums that have a release id and a detailsAtMs of exactly 0 qualify.
     */
    override suspend fun albumsNeedingDetails(): List<String> =
        albumMatches.value.values
            .filter {
                (it.status == MatchStatus.AutoMatched || it.status == MatchStatus.ManuallyMatched) &&
                    it.releaseMbid != null && it.detailsAtMs == 0L
            }
            .map { it.albumId }

    /**
     * A later upsert for the same album id replaces the earlier entry, because map plus keeps the
     * right-hand pair.
     */
    override suspend fun upsertAlbumMatch(match: AlbumMatch) {
        albumMatches.value = albumMatches.value + (match.albumId to match)
    }

    override suspend fun clearAlbumMatch(albumId: String) {
        albumMatches.value = albumMatches.value - albumId
    }
}
