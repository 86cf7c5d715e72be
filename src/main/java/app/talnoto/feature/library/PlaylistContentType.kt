/*
 * Maps a list index to the content type of the playlist at that index.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Playlist

internal class PlaylistContentType(
    private val contentType: (item: Playlist) -> Any?,
    private val items: List<Playlist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
