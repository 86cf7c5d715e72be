/*
 * Builds a no-argument action that identifies the genre to onOpenGenre by its name rather than by
 * an id.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Genre

private class OpenGenreAction(
    private val onOpenGenre: (String) -> Unit,
    private val genre: Genre
) : Function0<Unit> {
    override fun invoke() {
        onOpenGenre(genre.name)
    }
}

internal fun openGenreAction(onOpenGenre: (String) -> Unit, genre: Genre): () -> Unit =
    OpenGenreAction(onOpenGenre, genre)
