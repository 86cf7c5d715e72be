/*
 * Builds a no-argument action that writes the captured playlist into the shared playlistMenu
 * state, replacing any playlist already held there.
 */
package app.talnoto.feature.library

import androidx.compose.runtime.MutableState
import app.talnoto.core.model.Playlist

private class SetPlaylistMenuAction(
    private val pl: Playlist,
    private val playlistMenu: MutableState<Playlist?>
) : Function0<Unit> {
    override fun invoke() {
        playlistMenu.value = pl
    }
}

internal fun openPlaylistMenuAction(pl: Playlist, playlistMenu: MutableState<Playlist?>): () -> Unit =
    SetPlaylistMenuAction(pl, playlistMenu)
