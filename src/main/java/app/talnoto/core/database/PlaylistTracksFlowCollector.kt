/*
 * Passes track-row lists on to a downstream track collector after converting every row.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted List<TrackRow> to List<Track>. */
class PlaylistTracksFlowCollector(
    private val downstream: FlowCollector<List<Track>>,
) : FlowCollector<List<TrackRow>> {
    /**
     * Each emitted list is converted in full, with one Track per row in the same order.
     */
    override suspend fun emit(value: List<TrackRow>) =
        downstream.emit(value.map { it.toTrack() })
}
