/*
 * Draws the playlist at a list position as a row with its name and a pluralized track count. Tap
 * and long press share one combinedClickable modifier, and the long-press action gets the shared
 * playlistMenu state.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource

import app.talnoto.core.designsystem.ListRow
import app.talnoto.core.model.Playlist

internal class PlaylistItem(
    private val items: List<Playlist>,
    private val onOpenPlaylist: (String) -> Unit,
    private val playlistMenu: MutableState<Playlist?>,
) {
    /**
     * Opt-in for combinedClickable under ExperimentalFoundationApi.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val playlist = items[index]
        // trackCount both selects the plural form and is passed as its format argument; onClick
        // stays null so the row handles no tap itself, leaving both gestures to combinedClickable.
        ListRow(
            title = playlist.name,
            subtitle =
                pluralStringResource(
                    R.plurals.lib_tracks,
                    playlist.trackCount,
                    playlist.trackCount,
                ),
            onClick = null,
            modifier =
                Modifier
                    .combinedClickable(
                        onLongClick =
                            remember(
                                playlist,
                            ) { openPlaylistMenuAction(playlist, playlistMenu) },
                        onClick = remember(onOpenPlaylist, playlist) { openPlaylistAction(onOpenPlaylist, playlist) },
                    ),
        )
    }
}
