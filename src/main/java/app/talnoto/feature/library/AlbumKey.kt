/*
 * Turns a per-album key function into an index lookup over the list.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Album

internal class AlbumKey(
    private val key: (item: Album) -> Any,
    private val items: List<Album>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
