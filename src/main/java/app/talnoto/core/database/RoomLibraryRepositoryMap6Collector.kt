/*
 * Forwards each row list downstream as one track list of the same size and order.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class RoomLibraryRepositoryMap6Collector(
    private val downstream: FlowCollector<List<Track>>,
) : FlowCollector<List<TrackRow>> {
    override suspend fun emit(value: List<TrackRow>) {
        // An empty list still emits.
        downstream.emit(value.map(TrackRow::toTrack))
    }
}
