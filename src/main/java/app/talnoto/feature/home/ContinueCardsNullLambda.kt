package app.talnoto.feature.home

// Default content type: null for every item.
object ContinueCardsNullLambda : (Any?) -> Void? {
    /**
     * Ignores its argument, so every video gets the same content type.
     */
    override fun invoke(item: Any?): Void? = null
}
