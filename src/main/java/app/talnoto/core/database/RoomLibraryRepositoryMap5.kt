package app.talnoto.core.database

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted list of rows to model objects.
 *
 * Cold: runs only when collected. Dispatcher: none pinned — inherits downstream.
 */
@Suppress("UNCHECKED_CAST")
class RoomLibraryRepositoryMap5(
    private val upstream: Flow<List<AlbumRow>>,
) : Flow<List<Album>> {
    override suspend fun collect(collector: FlowCollector<List<Album>>) {
        // Each collect call subscribes to upstream anew, so two collectors mean two independent
        // upstream runs.
        upstream.collect(AlbumRowsMappingCollector(collector))
    }
}
