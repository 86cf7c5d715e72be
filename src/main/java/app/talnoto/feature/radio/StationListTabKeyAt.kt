/*
 * Resolves an index to the non-null key of that station list item.
 */
package app.talnoto.feature.radio

class StationListTabKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
