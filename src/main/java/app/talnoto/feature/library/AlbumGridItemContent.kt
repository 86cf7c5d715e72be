/*
 * Renders one album cell of a lazy grid as a full-width card; clicking the card hands that album's
 * id to onOpenAlbum.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.talnoto.core.designsystem.AlbumCard
import app.talnoto.core.model.Album

private class AlbumGridItemContent(
    private val albums: List<Album>,
    private val onOpenAlbum: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        i: Int
    ) {
        // Throws IndexOutOfBoundsException if i falls outside albums.
        val album = albums.get(i)
        AlbumCard(
            album = album,
            onClick = { onOpenAlbum(album.id) },
            modifier = Modifier.fillMaxWidth(),
            null
        )
    }
}
