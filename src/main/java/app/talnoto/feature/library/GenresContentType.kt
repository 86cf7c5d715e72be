/*
 * Adapts a per-genre content-type function to the index-based form by reading genres[index] first.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Genre

private class GenresContentType(
    private val contentType: (Genre) -> Any?,
    private val genres: List<Genre>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(genres[index])
}
