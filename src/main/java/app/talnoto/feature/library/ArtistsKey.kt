/*
 * Adapts a per-artist key function to the index-based form by reading artists[index].
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Artist

private class ArtistsKey(
    private val key: (Artist) -> Any,
    private val artists: List<Artist>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(artists[index])
}
