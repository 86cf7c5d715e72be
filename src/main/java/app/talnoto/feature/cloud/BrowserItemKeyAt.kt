/*
 * Turns a per-item key function into a lookup by index.
 */
package app.talnoto.feature.cloud

class BrowserItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
