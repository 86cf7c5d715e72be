/*
 * Click action that passes the id of its album to the onOpenAlbum callback.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Album

/** Opens [album]. */
internal class ArtistAlbumOpenAction(private val onOpenAlbum: Function1<String, Unit>, private val album: Album) : Function0<Unit> {
    override fun invoke() = onOpenAlbum(album.id)
}
