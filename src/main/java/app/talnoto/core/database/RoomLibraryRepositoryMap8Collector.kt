/*
 * Emits one album list for each album row list from upstream.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class RoomLibraryRepositoryMap8Collector(
    private val downstream: FlowCollector<List<Album>>,
) : FlowCollector<List<AlbumRow>> {
    override suspend fun emit(value: List<AlbumRow>) {
        // Order and size are kept, and emit waits for downstream to finish.
        downstream.emit(value.map(AlbumRow::toAlbum))
    }
}
