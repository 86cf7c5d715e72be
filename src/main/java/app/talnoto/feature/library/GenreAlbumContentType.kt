package app.talnoto.feature.library

/**
 * Content type comes from items[index]; index must lie within items.
 */
class `DetailScreensKt$GenreScreen$lambda$5$0$0$2$0$0$$inlined$items$default$3`(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
