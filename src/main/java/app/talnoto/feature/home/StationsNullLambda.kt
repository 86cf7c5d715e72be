package app.talnoto.feature.home

// Default content type: null for every item.
object StationsNullLambda : (Any?) -> Void? {
    /**
     * Ignores its argument, so every station gets the same content type.
     */
    override fun invoke(item: Any?): Void? = null
}
