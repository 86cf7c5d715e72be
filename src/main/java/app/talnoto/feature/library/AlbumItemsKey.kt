/*
 * Maps a lazy-list index to the key the given function yields for that album row.
 */
package app.talnoto.feature.library

internal class AlbumItemsKey(private val key: (AlbumRow) -> Any, private val items: List<AlbumRow>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
