/*
 * Content-type function that returns null for every item, whatever its value.
 */
package app.talnoto.feature.home

private object StationsNullContentTypeLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
