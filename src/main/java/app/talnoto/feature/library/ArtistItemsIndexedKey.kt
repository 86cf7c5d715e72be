/*
 * Maps a list index to the key built from that index and its track.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Track

internal class ArtistItemsIndexedKey(private val key: (Int, Track) -> Any, private val items: List<Track>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
