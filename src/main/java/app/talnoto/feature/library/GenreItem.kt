package app.talnoto.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.talnoto.core.model.Genre

/**
 * The row of genre i. The click action is remembered against both the callback and the genre, so a
 * change to either rebuilds it.
 */
internal class GenreItem(
    private val items: List<Genre>,
    private val onOpenGenre: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val genre = items[index]
        GenreRow(genre = genre, onClick = remember(onOpenGenre, genre) { openGenreAction(onOpenGenre, genre) })
    }
}
