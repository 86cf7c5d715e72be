/*
 * Presents a flow of track-row lists as a flow of track lists, converting each list through a
 * mapping collector.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlbumTracksMappingFlow(
    private val source: Flow<List<TrackRow>>,
) : Flow<List<Track>> {
    override suspend fun collect(
        collector: FlowCollector<List<Track>>,
    ) {
        source.collect(AlbumTracksMappingCollector(collector))
    }
}
