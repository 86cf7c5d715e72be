/*
 * Converts each emitted track row with toTrack and passes null through as null.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

internal class TrackFlowCollector(
    private val collector: FlowCollector<Track?>,
) : FlowCollector<TrackRow?> {
    override suspend fun emit(value: TrackRow?) {
        collector.emit(value?.toTrack())
    }
}
