/*
 * Renders one album, looked up by its position in the list, as a row with album artwork in front
 * and a remembered click action that opens the album.
 */
package app.talnoto.feature.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.talnoto.core.designsystem.ListRow
import app.talnoto.core.model.Album

/** An album row: title as the title, artist as the subtitle. */
internal class SearchAlbumItem(
    private val items: List<Album>,
    private val onOpenAlbum: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) = with(scope) {
        val album = items[index]
        // The click action is remembered per callback and album, so recomposition reuses it unless
        // either of them changes.
        ListRow(
            title = album.title,
            subtitle = album.artist,
            onClick = remember(onOpenAlbum, album) { OpenAlbumAction(onOpenAlbum, album) },
            leading = { AlbumArtworkContent(album)() },
        )
    }
}
