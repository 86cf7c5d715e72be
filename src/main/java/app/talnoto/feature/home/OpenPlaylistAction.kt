/*
 * Zero-argument action that sends the captured playlist's id to onOpenPlaylist each time it runs.
 */
package app.talnoto.feature.home

import app.talnoto.core.model.Playlist

internal class OpenPlaylistAction(
    private val onOpenPlaylist: (String) -> Unit,
    private val playlist: Playlist,
) : () -> Unit {
    override fun invoke() {
        onOpenPlaylist(playlist.id)
    }
}
