/*
 * Gives keys by index: it reads items[index] and passes it to key.
 */
package app.talnoto.feature.search

class ItemKeyProvider14(
    private val key: Function1<Any?, Any?>,
    private val items: MutableList<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = key(items[index])
}
