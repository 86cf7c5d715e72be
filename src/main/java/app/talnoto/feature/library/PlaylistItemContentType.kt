/*
 * Returns null for every valid index; out-of-range indices throw on the read.
 */
package app.talnoto.feature.library

class PlaylistItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
