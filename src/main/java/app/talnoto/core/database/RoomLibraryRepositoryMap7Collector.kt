/*
 * Maps each track row list element by element and emits the result downstream.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class RoomLibraryRepositoryMap7Collector(
    private val downstream: FlowCollector<List<Track>>,
) : FlowCollector<List<TrackRow>> {
    override suspend fun emit(value: List<TrackRow>) {
        // A throw from toTrack propagates out of emit.
        downstream.emit(value.map(TrackRow::toTrack))
    }
}
