package app.talnoto.core.database

import app.talnoto.core.model.Playlist
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps `List<PlaylistRow>` → `List<Playlist>`; each collection wraps the downstream collector
 * in a new [PlaylistRowsMappingCollector].
 */
public class PlaylistRowsMappingFlow(
    private val upstream: Flow<List<PlaylistRow>>,
) : Flow<List<Playlist>> {
    /**
     * Wrapping per call means two collectors never share a mapping collector, and upstream is
     * collected once per call.
     */
    override suspend fun collect(collector: FlowCollector<List<Playlist>>) {
        upstream.collect(PlaylistRowsMappingCollector(collector))
    }
}
