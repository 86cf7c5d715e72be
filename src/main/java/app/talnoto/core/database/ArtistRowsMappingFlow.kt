/*
 * Presents a flow of artist-row lists as a flow of artist lists.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Artist
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArtistRowsMappingFlow(
    private val source: Flow<List<ArtistRow>>,
) : Flow<List<Artist>> {
    /**
     * Every collect call starts a new collection of the source, routed through a fresh mapping
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<List<Artist>>) =
        source.collect(ArtistRowsMappingCollector(collector))
}
