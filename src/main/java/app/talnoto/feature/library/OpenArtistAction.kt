/*
 * No-argument action that passes the captured artist's id to onOpenArtist.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Artist

private class OpenArtistAction(
    private val onOpenArtist: (String) -> Unit,
    private val artist: Artist
) : Function0<Unit> {
    override fun invoke() {
        onOpenArtist(artist.id)
    }
}
