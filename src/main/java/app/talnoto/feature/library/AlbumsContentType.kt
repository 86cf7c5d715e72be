/*
 * Adapts a per-album content-type function to the index-based form by reading albums[index] first.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Album

private class AlbumsContentType(
    private val contentType: (Album) -> Any?,
    private val albums: List<Album>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(albums[index])
}
