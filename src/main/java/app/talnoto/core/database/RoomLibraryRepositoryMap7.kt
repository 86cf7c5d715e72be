package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted list of rows to model objects.
 *
 * Cold: runs only when collected. Dispatcher: none pinned — inherits downstream.
 */
@Suppress("UNCHECKED_CAST")
class RoomLibraryRepositoryMap7(
    private val upstream: Flow<List<TrackRow>>,
) : Flow<List<Track>> {
    override suspend fun collect(collector: FlowCollector<List<Track>>) {
        // Wraps each caller in a fresh collector, so concurrent collections share no state through
        // this object.
        upstream.collect(RoomLibraryRepositoryMap7Collector(collector))
    }
}
