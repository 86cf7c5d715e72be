/*
 * Adapts a nullable artist-row flow into a nullable artist flow by routing source emissions
 * through the mapping collector.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Artist
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArtistMappingFlow(
    private val source: Flow<ArtistRow?>,
) : Flow<Artist?> {
    override suspend fun collect(collector: FlowCollector<Artist?>) {
        source.collect(ArtistMappingCollector(collector))
    }
}
