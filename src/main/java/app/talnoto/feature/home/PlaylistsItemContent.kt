/*
 * Draws the playlist card at a list index, with a click action built from the open callback and
 * that playlist.
 */
package app.talnoto.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.talnoto.core.model.Playlist

private class PlaylistsItemContent(
    private val items: List<Playlist>,
    private val onOpenPlaylist: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        val playlist = items[index]
        // Remembering by callback and playlist keeps one action across recompositions until either
        // changes.
        PlaylistCard(
            playlist = playlist,
            onClick = remember(onOpenPlaylist, playlist) { OpenPlaylistAction(onOpenPlaylist, playlist) },
        )
    }
}
