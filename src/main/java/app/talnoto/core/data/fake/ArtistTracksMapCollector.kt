/*
 * Forwards each emitted track list downstream, keeping only tracks by one artist.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

class ArtistTracksMapCollector<T>(
    private val collector: FlowCollector<List<Track>>,
    private val artistId: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Each value must be a List<Track>; with no matches an empty list is still emitted.
        collector.emit((value as List<Track>).filter { it.artistId == artistId })
    }
}
