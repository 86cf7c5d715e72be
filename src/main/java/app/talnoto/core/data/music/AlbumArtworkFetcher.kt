package app.talnoto.core.data.music

/**
 * Abstraction over any artwork supplier keyed by [MusicBrainz](https://musicbrainz.org/) release MBIDs.
 */
interface AlbumArtworkFetcher {

    /**
     * Fetch a single front-cover image for the given MusicBrainz release/release-group IDs and
     * return its local file path, or `null` when no cover is found.
     */
    suspend fun fetchFrontCover(releaseMbid: String?, releaseGroupMbid: String? = null): String?
}
