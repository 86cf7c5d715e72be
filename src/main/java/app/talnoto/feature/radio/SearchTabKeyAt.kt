/*
 * Turns an index into the non-null key of that search item.
 */
package app.talnoto.feature.radio

class SearchTabKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
