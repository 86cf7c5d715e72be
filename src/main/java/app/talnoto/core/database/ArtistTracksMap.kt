/*
 * Wraps a flow of TrackRow lists so that collectors receive Track lists instead.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArtistTracksMap(
    private val upstream: Flow<List<TrackRow>>,
) : Flow<List<Track>> {
    override suspend fun collect(collector: FlowCollector<List<Track>>) {
        // Each collect call builds a new adapter, so separate collectors share no adapter state.
        upstream.collect(ArtistTracksMapCollector<Any?>(collector))
    }
}
