/*
 * Adapts a per-genre key function to the index-based form by reading genres[index].
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Genre

private class GenresKey(private val key: (Genre) -> Any, private val genres: List<Genre>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(genres[index])
}
