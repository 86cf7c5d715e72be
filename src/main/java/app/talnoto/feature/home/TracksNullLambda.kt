package app.talnoto.feature.home

// Default content type: null for every item.
object TracksNullLambda : (Any?) -> Void? {
    /**
     * Ignores its argument, so every track gets the same content type.
     */
    override fun invoke(item: Any?): Void? = null
}
