package app.talnoto.core.data.fake

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.FlowCollector

/**
 * Фильтрует список альбомов, оставляя только избранные (♥) по полю [Album.userData].
 */
class FavoriteAlbumsFlowCollector(
    private val downstream: FlowCollector<List<Album>>,
) : FlowCollector<List<Album>> {

    override suspend fun emit(value: List<Album>) {
        // Order is kept, and an empty result is still emitted, so removing the last ♥ clears
        // downstream.
        downstream.emit(value.filter { it.userData.favorite })
    }
}
