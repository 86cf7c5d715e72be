/*
 * Converts each TrackRow batch to Tracks and forwards it to the wrapped collector.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

/**
 * Downstream collector bound to a single [TrackRowsMappingFlow] collection.
 */
internal class TrackRowsMappingCollector(
    private val downstream: FlowCollector<List<Track>>,
) : FlowCollector<List<TrackRow>> {
    override suspend fun emit(value: List<TrackRow>) {
        // Suspends until downstream finishes with the batch, so the upstream emitter waits too.
        downstream.emit(value.map { it.toTrack() })
    }
}
