/*
 * Turns a per-album content-type function into an index lookup; out-of-range indices throw.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Album

internal class AlbumContentType(
    private val contentType: (item: Album) -> Any?,
    private val items: List<Album>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
