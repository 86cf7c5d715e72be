/*
 * A zero-argument action that, when run, passes the captured artist's id to onOpenArtist.
 */
package app.talnoto.feature.search

import app.talnoto.core.model.Artist

internal class OpenArtistAction(
    private val onOpenArtist: Function1<String, Unit>,
    private val artist: Artist,
) : Function0<Unit> {
  override fun invoke() {
    onOpenArtist(artist.id)
  }
}
