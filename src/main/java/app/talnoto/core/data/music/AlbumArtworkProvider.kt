package app.talnoto.core.data.music

/**
 * Provider that resolves a front-cover URL for a MusicBrainz ID.
 *
 * @param releaseMbid MusicBrainz identifier if any.
 * @param releaseGroup `true` if the identifier is a release-group MBID, `false` for a release MBID.
 * @return URL of the remote front-cover image, or `null` when none can be found.
 */
interface AlbumArtworkProvider {
    /**
     * Omitting the flag treats the ID as a release MBID; a null ID is accepted.
     */
    suspend fun frontCoverUrl(releaseMbid: String?, releaseGroup: Boolean = false): String?
}
