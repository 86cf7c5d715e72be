/*
 * Content-type function that answers null for any item.
 */
package app.talnoto.feature.library

object ArtistItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
