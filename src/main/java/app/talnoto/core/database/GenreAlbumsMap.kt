/*
 * Wraps a flow of AlbumRow lists so that collectors receive Album lists instead.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GenreAlbumsMap(
    private val upstream: Flow<List<AlbumRow>>,
) : Flow<List<Album>> {
    override suspend fun collect(collector: FlowCollector<List<Album>>) {
        // Each collect call builds a new adapter, so separate collectors share no adapter state.
        upstream.collect(GenreAlbumsMapCollector<Any?>(collector))
    }
}
