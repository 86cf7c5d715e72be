/*
 * Adapts a per-item content-type function into a lookup by list index.
 */
package app.talnoto.feature.cloud

class BrowserItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
