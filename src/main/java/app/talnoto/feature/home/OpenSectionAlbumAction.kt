/*
 * Wraps an album and a callback; invoking it calls onOpenAlbum with album.id.
 */
package app.talnoto.feature.home

import app.talnoto.core.model.Album

internal class OpenSectionAlbumAction(
    private val onOpenAlbum: (String) -> Unit,
    private val album: Album,
) : () -> Unit {
    override fun invoke() {
        onOpenAlbum(album.id)
    }
}
