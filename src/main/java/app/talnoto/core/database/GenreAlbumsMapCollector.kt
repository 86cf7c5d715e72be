/*
 * Emits each incoming AlbumRow list downstream as an Album list of the same size and order.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.FlowCollector

class GenreAlbumsMapCollector<T>(
    private val downstream: FlowCollector<List<Album>>,
) : FlowCollector<List<AlbumRow>> {
    override suspend fun emit(value: List<AlbumRow>) {
        // An empty row list is passed on as an empty list, not skipped.
        downstream.emit(value.map { it.toAlbum() })
    }
}
