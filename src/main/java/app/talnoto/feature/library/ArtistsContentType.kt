/*
 * Adapts a per-artist content-type function to the index-based form by reading artists[index]
 * first.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Artist

private class ArtistsContentType(
    private val contentType: (Artist) -> Any?,
    private val artists: List<Artist>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(artists[index])
}
