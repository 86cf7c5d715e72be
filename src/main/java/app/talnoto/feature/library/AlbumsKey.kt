/*
 * Adapts a per-album key function to the index-based form by reading albums[index].
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Album

private class AlbumsKey(private val key: (Album) -> Any, private val albums: List<Album>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(albums[index])
}
