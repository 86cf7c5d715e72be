/*
 * Turns an index into the content type of the genre item stored there.
 */
package app.talnoto.feature.radio

class GenresTabContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
