package app.talnoto.core.database

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps a flow of raw [TrackRow] batches to lists of [Track]. */
public class TrackRowsMappingFlow(
    private val upstream: Flow<List<TrackRow>>,
) : Flow<List<Track>> {
    /**
     * Nothing is mapped until collect is called, and each call collects upstream anew.
     */
    override suspend fun collect(collector: FlowCollector<List<Track>>) {
        upstream.collect(TrackRowsMappingCollector(collector))
    }
}
