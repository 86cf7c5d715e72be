/*
 * Wraps a track-list flow so that each emitted list reaches collectors with only favorite tracks
 * kept.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Передаёт при каждом обновлении списка только треки с ♥.
 */
class FavoriteTracksFlow(private val source: Flow<List<Track>>) : Flow<List<Track>> {

    override suspend fun collect(collector: FlowCollector<List<Track>>) {
        // Lists with no favorites are still emitted, as empty lists.
        source.collect(FavoriteTracksFlowCollector(collector))
    }
}
