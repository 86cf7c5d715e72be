/*
 * Converts each emitted list of album rows to albums with toAlbum, keeping their order; an empty
 * list forwards empty.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.FlowCollector

class AlbumsMappingCollector(
    private val downstream: FlowCollector<List<Album>>,
) : FlowCollector<List<AlbumRow>> {
    override suspend fun emit(value: List<AlbumRow>) {
        downstream.emit(value.map { it.toAlbum() })
    }
}
