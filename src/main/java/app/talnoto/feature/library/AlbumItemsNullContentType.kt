package app.talnoto.feature.library

/** Default content type of the album rows: none for every row. */
internal object AlbumItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores [item] and returns null for any input, including null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
