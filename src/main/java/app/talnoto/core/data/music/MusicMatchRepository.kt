/*
 * Persists album match records: observe one album's match as a flow or read it once, write or
 * clear it, and list album ids that still need details, a retry, or any match.
 */
package app.talnoto.core.data.music

import kotlinx.coroutines.flow.Flow

interface MusicMatchRepository {
    fun albumMatch(albumId: String): Flow<AlbumMatch?>
    suspend fun upsertAlbumMatch(match: AlbumMatch)
    suspend fun clearAlbumMatch(albumId: String)
    suspend fun albumMatchOnce(albumId: String): AlbumMatch?

    suspend fun albumsNeedingDetails(): List<String>
    suspend fun albumsToRetry(attemptedBeforeMs: Long): List<String>
    suspend fun albumsWithoutMatch(candidateIds: List<String>): List<String>
}
