/*
 * Replays the release pairs given at construction. Every search returns all candidates whatever
 * the query, and release lookups scan the same list.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.music.AlbumQuery
import app.talnoto.core.data.music.MusicMetadataProvider
import app.talnoto.core.data.music.ReleaseCandidate
import app.talnoto.core.data.music.ReleaseMetadata

/** Canned [MusicMetadataProvider]; counts how often [searchAlbum] is called. */
class FakeMusicMetadataProvider(
    private val releases: List<Pair<ReleaseCandidate, ReleaseMetadata>> = emptyList(),
    override val id: String = "fake",
) : MusicMetadataProvider {
    /**
     * Readable from outside but only incremented here.
     */
    var searchAlbumCalls = 0
        private set

    override suspend fun searchAlbum(query: AlbumQuery): List<ReleaseCandidate> {
        searchAlbumCalls++
        return releases.map { it.first }
    }

    /**
     * With duplicate release ids the earliest pair wins, and no match yields null.
     */
    override suspend fun getRelease(releaseMbid: String): ReleaseMetadata? =
        releases.firstOrNull { it.first.releaseMbid == releaseMbid }?.second
}
