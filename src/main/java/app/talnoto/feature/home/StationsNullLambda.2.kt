package app.talnoto.feature.home

/**
 * Shared content-type function that returns null for every item.
 */
private object StationsNullLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
