package app.talnoto.feature.library

import app.talnoto.core.model.Track

/** Default content type of the artist tracks: none for every track. */
internal class ArtistItemsIndexedContentType(private val items: List<Track>) : (Int) -> Any? {
    /**
     * Null for any in-range index; the read still throws for an out-of-range one.
     */
    override fun invoke(index: Int): Any? {
        // The item is read but not used.
        items[index]
        return null
    }
}
