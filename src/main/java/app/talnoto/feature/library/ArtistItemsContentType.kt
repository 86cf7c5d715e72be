/*
 * Gives a lazy list the content type of the item at an index.
 */
package app.talnoto.feature.library

class ArtistItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
