/*
 * Reduces each emitted track list to one album's tracks and passes that list downstream.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

class AlbumTracksCollector<T>(
    private val collector: FlowCollector<List<Track>>,
    private val albumId: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Tracks are ordered by disc, then by track number within a disc; an album with no
        // matching tracks emits an empty list.
        val tracks = (value as List<Track>).filter { it.albumId == albumId }
            .sortedWith(compareBy({ it.discNumber }, { it.trackNumber }))
        collector.emit(tracks)
    }
}
