/*
 * Looks up the item at index in items and returns contentType of it; an out-of-range index throws.
 */
package app.talnoto.feature.home

class ContinueCardsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
