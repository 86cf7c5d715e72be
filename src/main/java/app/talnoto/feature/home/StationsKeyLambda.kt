/*
 * Turns an index into key applied to the item at that index.
 */
package app.talnoto.feature.home

class StationsKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key.invoke(items[index])
}
