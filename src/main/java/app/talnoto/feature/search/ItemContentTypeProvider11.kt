/*
 * Turns a per-item content-type function into one that takes a list index, by reading
 * items[index].
 */
package app.talnoto.feature.search

class ItemContentTypeProvider11(
    private val contentType: Function1<Any?, Any?>,
    private val items: MutableList<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
