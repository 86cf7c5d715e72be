package app.talnoto.core.data.fake

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each list from the incoming [flow] through [GenreTracksMapCollector] for the
 * given [genre].
 */
class GenreTracksFlow(
    private val flow: Flow<List<Track>>,
    private val genre: String,
) : Flow<List<Track>> {
    /**
     * Each collect call collects the upstream flow again; nothing is shared between collectors.
     */
    override suspend fun collect(collector: FlowCollector<List<Track>>) {
        flow.collect(GenreTracksMapCollector(collector, genre))
    }
}
