/*
 * Turns a paged track-row flow into a paged track flow for callers that work with model tracks.
 */
package app.talnoto.core.database

import androidx.paging.PagingData
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SongsFlow(
    private val source: Flow<PagingData<TrackRow>>,
) : Flow<PagingData<Track>> {
    /**
     * Every collect call starts a new collection of the source through a new mapping collector.
     */
    override suspend fun collect(collector: FlowCollector<PagingData<Track>>) =
        source.collect(SongsFlowCollector(collector))
}
