package app.talnoto.core.data.music

/**
 * Abstraction over a music metadata service.
 */
interface MusicMetadataProvider {
    /** Identifier of this provider. */
    val id: String

    /** Searches albums matching [query]; the scorer decides among the candidates. */
    suspend fun searchAlbum(query: AlbumQuery): List<ReleaseCandidate>

    /**
     * Fetches the metadata of one release.
     */
    suspend fun getRelease(releaseMbid: String): ReleaseMetadata?
}
