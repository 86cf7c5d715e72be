/*
 * Draws the album card at a list index, 140 dp in size, with a click action built from the open
 * callback and that album.
 */
package app.talnoto.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import app.talnoto.core.designsystem.AlbumCard
import app.talnoto.core.model.Album

private class AlbumsCardItemContent(
    private val items: List<Album>,
    private val onOpenAlbum: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        val album = items[index]
        // The action is remembered by callback and album, so recompositions reuse it until either
        // one changes.
        AlbumCard(
            album = album,
            onClick = remember(onOpenAlbum, album) { OpenAlbumAction(onOpenAlbum, album) },
            size = 140.dp,
        )
    }
}
