/*
 * Returns contentType applied to the element of items at the given index.
 */
package app.talnoto.feature.search

internal class SearchScreenItemContentType31(
	private val contentType: (Any) -> Any,
	private val items: List<Any>,
) : Function1<Int, Any> {
	override operator fun invoke(index: Int): Any = contentType(items.get(index))
}
