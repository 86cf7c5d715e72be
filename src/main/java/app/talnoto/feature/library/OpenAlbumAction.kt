/*
 * Builds a no-argument action that, each time it runs, passes the captured album's id to
 * onOpenAlbum.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Album

private class OpenAlbumAction(
    private val onOpenAlbum: (String) -> Unit,
    private val album: Album
) : Function0<Unit> {
    override fun invoke() {
        onOpenAlbum(album.id)
    }
}

internal fun openAlbumAction(onOpenAlbum: (String) -> Unit, album: Album): () -> Unit =
    OpenAlbumAction(onOpenAlbum, album)
