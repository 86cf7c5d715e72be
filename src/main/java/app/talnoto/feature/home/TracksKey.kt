/*
 * Turns a per-item key function into a per-index key lookup over items.
 */
package app.talnoto.feature.home

private class TracksKey<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
