/*
 * Always yields null and never reads the item passed to it.
 */
package app.talnoto.feature.search

internal object SearchScreenNoContentType29 : Function1<Any, Nothing?> {
	override operator fun invoke(it: Any): Nothing? = null
}
