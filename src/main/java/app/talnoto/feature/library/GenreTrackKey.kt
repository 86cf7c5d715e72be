/*
 * Builds the key from both the index and the item at it.
 */
package app.talnoto.feature.library

class GenreTrackKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
