/*
 * Maps a list index to the key of the item found there.
 */
package app.talnoto.feature.search

internal class SearchScreenItemKey2(private val key: (Any) -> Any, private val items: List<Any>) :
	Function1<Int, Any> {
	override operator fun invoke(index: Int): Any = key(items.get(index))
}
