/*
 * A flow of track lists that emits each upstream list narrowed to one artist's tracks.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArtistTracksMapFlow(
    private val flow: Flow<List<Track>>,
    private val artistId: String,
) : Flow<List<Track>> {
    override suspend fun collect(collector: FlowCollector<List<Track>>) {
        // Each call to collect starts a fresh upstream collection, filtering every list it emits.
        flow.collect(ArtistTracksMapCollector(collector, artistId))
    }
}
