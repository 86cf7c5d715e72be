/*
 * Turns a flow of nullable track rows into a flow of nullable Track values.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TrackFlow(
    private val upstream: Flow<TrackRow?>,
) : Flow<Track?> {
    override suspend fun collect(collector: FlowCollector<Track?>) {
        // The wrapping collector converts each value before it reaches the caller.
        upstream.collect(TrackFlowCollector(collector))
    }
}
