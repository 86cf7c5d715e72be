/*
 * Maps a lazy-list index to the content type of that album row; an index outside the list throws.
 */
package app.talnoto.feature.library

internal class AlbumItemsContentType(private val contentType: (AlbumRow) -> Any?, private val items: List<AlbumRow>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
