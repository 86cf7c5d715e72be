/*
 * Presents a flow of track-row lists as a flow of track lists.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaylistTracksFlow(
    private val source: Flow<List<TrackRow>>,
) : Flow<List<Track>> {
    /**
     * Every collect call starts a new collection of the source, routed through a fresh mapping
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<List<Track>>) =
        source.collect(PlaylistTracksFlowCollector(collector))
}
