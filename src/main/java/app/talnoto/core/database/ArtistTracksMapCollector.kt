/*
 * Emits each incoming TrackRow list downstream as a Track list of the same size and order.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

class ArtistTracksMapCollector<T>(
    private val downstream: FlowCollector<List<Track>>,
) : FlowCollector<List<TrackRow>> {
    override suspend fun emit(value: List<TrackRow>) {
        // An empty row list is passed on as an empty list, not skipped.
        downstream.emit(value.map { it.toTrack() })
    }
}
