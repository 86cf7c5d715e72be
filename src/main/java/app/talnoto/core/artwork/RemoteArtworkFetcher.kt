package app.talnoto.core.artwork

/**
 * Transport for remote artwork.
 *
 * [fetch] downloads the image at [url] and returns a reference to it as a string, or null on failure.
 */
interface RemoteArtworkFetcher {
    /**
     * Every failure cause collapses to null, so callers can't tell them apart.
     */
    suspend fun fetch(url: String): String?
}
