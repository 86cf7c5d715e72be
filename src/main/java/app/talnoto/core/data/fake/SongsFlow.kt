/*
 * Presents a flow of track lists as a flow of PagingData: each upstream list passes through
 * SongsSortCollector, which sorts it by the given SongSort before emitting.
 */
package app.talnoto.core.data.fake

import androidx.paging.PagingData
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SongsFlow(
    private val flow: Flow<List<Track>>,
    private val sort: SongSort,
) : Flow<PagingData<Track>> {
    override suspend fun collect(collector: FlowCollector<PagingData<Track>>) {
        flow.collect(SongsSortCollector(collector, sort))
    }
}
