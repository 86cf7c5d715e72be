package app.talnoto.feature.library

/**
 * Reads items[index] before applying key, so an out-of-range index throws.
 */
class `DetailScreensKt$GenreScreen$lambda$5$0$0$2$0$0$$inlined$items$default$2`(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
