/*
 * Provides one album's tracks as a flow: each collection subscribes to the full track-list flow,
 * and every emission is filtered and sorted through AlbumTracksCollector.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlbumTracksFlow(
    private val flow: Flow<List<Track>>,
    private val albumId: String,
) : Flow<List<Track>> {
    override suspend fun collect(collector: FlowCollector<List<Track>>) {
        flow.collect(AlbumTracksCollector(collector, albumId))
    }
}
