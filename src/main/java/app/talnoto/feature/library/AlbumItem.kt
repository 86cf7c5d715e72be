/*
 * Renders items[index] as a card whose click action is built from the callback and that album.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.talnoto.core.designsystem.AlbumCard
import app.talnoto.core.model.Album

internal class AlbumItem(
    private val items: List<Album>,
    private val onOpenAlbum: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val album = items[index]
        // Remembered on callback and album, so a change to either rebuilds the action.
        AlbumCard(
            album = album,
            onClick = remember(onOpenAlbum, album) { openAlbumAction(onOpenAlbum, album) },
        )
    }
}
