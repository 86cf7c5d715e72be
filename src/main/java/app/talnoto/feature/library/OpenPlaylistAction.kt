/*
 * Builds a no-argument action that passes the captured playlist's id to onOpenPlaylist each time
 * it runs.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Playlist

private class OpenPlaylistAction(
    private val onOpenPlaylist: (String) -> Unit,
    private val pl: Playlist
) : Function0<Unit> {
    override fun invoke() {
        onOpenPlaylist(pl.id)
    }
}

internal fun openPlaylistAction(onOpenPlaylist: (String) -> Unit, pl: Playlist): () -> Unit =
    OpenPlaylistAction(onOpenPlaylist, pl)
