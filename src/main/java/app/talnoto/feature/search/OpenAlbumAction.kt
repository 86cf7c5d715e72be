/*
 * A zero-argument action that, when run, passes the captured album's id to onOpenAlbum.
 */
package app.talnoto.feature.search

import app.talnoto.core.model.Album

internal class OpenAlbumAction(
    private val onOpenAlbum: Function1<String, Unit>,
    private val album: Album,
) : Function0<Unit> {
  override fun invoke() {
    onOpenAlbum(album.id)
  }
}
