package app.talnoto.core.data.fake

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

/**
 * Фильтрует список треков, оставляя только те, что отмечены ♥ в [Track.userData].
 */
class FavoriteTracksFlowCollector(
    private val downstream: FlowCollector<List<Track>>,
) : FlowCollector<List<Track>> {

    override suspend fun emit(value: List<Track>) {
        // Order is kept, and an empty result is still emitted, so removing the last ♥ clears
        // downstream.
        downstream.emit(value.filter { it.userData.favorite })
    }
}
