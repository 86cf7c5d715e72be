/*
 * Wraps an album-list flow so that collectors receive each list filtered down to favorites.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Передаёт при каждом обновлении списка только альбомы с ♥.
 */
class FavoriteAlbumsFlow(private val source: Flow<List<Album>>) : Flow<List<Album>> {

    override suspend fun collect(collector: FlowCollector<List<Album>>) {
        // Each collect call collects source again with a fresh filtering collector.
        source.collect(FavoriteAlbumsFlowCollector(collector))
    }
}
