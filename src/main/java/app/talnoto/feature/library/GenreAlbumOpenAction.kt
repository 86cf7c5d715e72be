/*
 * Click action that passes the album's id to onOpenAlbum.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Album

internal class GenreAlbumOpenAction(private val onOpenAlbum: (String) -> Unit, private val album: Album) : () -> Unit {
    override fun invoke() = onOpenAlbum(album.id)
}
