/*
 * Content-type function that returns null for every item, whatever its value.
 */
package app.talnoto.feature.home

private object AlbumsNullContentTypeLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
