package app.talnoto.feature.library

/**
 * Returns null for every item, null included; the argument is never read.
 */
object `DetailScreensKt$ArtistScreen$lambda$6$0$0$2$0$0$$inlined$items$default$1` : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
