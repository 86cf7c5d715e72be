/*
 * Turns a per-item content-type function into one looked up by list index.
 */
package app.talnoto.feature.search

internal class SearchItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
