/*
 * Converts each emitted list of track rows to tracks, forwarding one list downstream per upstream
 * emission.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

class AlbumTracksMappingCollector(
    private val downstream: FlowCollector<List<Track>>,
) : FlowCollector<List<TrackRow>> {
    override suspend fun emit(value: List<TrackRow>) {
        downstream.emit(value.map { it.toTrack() })
    }
}
