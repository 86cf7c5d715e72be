/*
 * Forwards each emitted album list downstream, keeping only albums by one artist.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.FlowCollector

class ArtistAlbumsMapCollector<T>(
    private val collector: FlowCollector<List<Album>>,
    private val artistId: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Each value must be a List<Album>; with no matches an empty list is still emitted.
        collector.emit((value as List<Album>).filter { it.artistId == artistId })
    }
}
