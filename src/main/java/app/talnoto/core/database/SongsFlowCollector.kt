/*
 * Converts each paging snapshot from rows to tracks, and the result stays a PagingData.
 */
package app.talnoto.core.database

import androidx.paging.PagingData
import androidx.paging.map
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted PagingData<TrackRow> to PagingData<Track>. */
class SongsFlowCollector(
    private val downstream: FlowCollector<PagingData<Track>>,
) : FlowCollector<PagingData<TrackRow>> {
    /**
     * This is the paging-library map, which returns a new PagingData that converts items as pages
     * arrive instead of mapping a list.
     */
    override suspend fun emit(value: PagingData<TrackRow>) =
        downstream.emit(value.map { it.toTrack() })
}
