/*
 * Click action that, when invoked, passes the held album's id to onOpenAlbum.
 */
package app.talnoto.feature.home

import app.talnoto.core.model.Album

internal class OpenAlbumAction(
    private val onOpenAlbum: (String) -> Unit,
    private val album: Album,
) : () -> Unit {
    override fun invoke() {
        onOpenAlbum(album.id)
    }
}
