/*
 * Wraps each collector so that every track row list from upstream reaches it as a track list.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class RoomLibraryRepositoryMap6(
    private val upstream: Flow<List<TrackRow>>,
) : Flow<List<Track>> {
    override suspend fun collect(collector: FlowCollector<List<Track>>) {
        // A new wrapper is created for each collect call.
        upstream.collect(RoomLibraryRepositoryMap6Collector(collector))
    }
}
