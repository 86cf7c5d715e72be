/*
 * Turns a flow of genre row lists into a flow of Genre lists, converting each list as it arrives.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Genre
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GenreFlow(
    private val upstream: Flow<List<GenreRow>>,
) : Flow<List<Genre>> {
    override suspend fun collect(collector: FlowCollector<List<Genre>>) {
        // Each collect call collects upstream again through a fresh converting collector.
        upstream.collect(GenreFlowCollector(collector))
    }
}
