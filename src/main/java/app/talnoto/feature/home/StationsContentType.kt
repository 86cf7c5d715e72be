/*
 * Turns a per-item content-type function into a per-index lookup over items.
 */
package app.talnoto.feature.home

private class StationsContentType<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
