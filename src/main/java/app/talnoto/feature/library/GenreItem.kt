package app.talnoto.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import app.talnoto.core.designsystem.ListRow
import app.talnoto.core.model.Genre

/**
 * Subtitle joins the pluralised album count and track count through lib_two_parts. The click
 * action is remembered against both the callback and the genre, so a change to either rebuilds it.
 */
internal class GenreItem(
    private val items: List<Genre>,
    private val onOpenGenre: (Genre) -> Unit,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val genre = items[index]
        ListRow(
            title = genre.name,
            subtitle =
                stringResource(
                    R.string.lib_two_parts,
                    pluralStringResource(R.plurals.lib_albums, genre.albumCount, genre.albumCount),
                    pluralStringResource(R.plurals.lib_tracks, genre.trackCount, genre.trackCount),
                ),
            onClick = remember(onOpenGenre, genre) { openGenreAction(onOpenGenre, genre) },
            showDivider = true,
        )
    }
}
