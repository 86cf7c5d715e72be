/*
 * Maps an index to the key computed for the playlist at that index.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Playlist

internal class PlaylistKey(
    private val key: (item: Playlist) -> Any,
    private val items: List<Playlist>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
