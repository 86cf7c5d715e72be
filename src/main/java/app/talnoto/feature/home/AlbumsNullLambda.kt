package app.talnoto.feature.home

// Default content type: null for every item.
object AlbumsNullLambda : (Any?) -> Void? {
    /**
     * Ignores its argument, so every album gets the same content type.
     */
    override fun invoke(item: Any?): Void? = null
}
