/*
 * Converts each incoming AlbumRow batch into Albums for the wrapped collector.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.FlowCollector

/** Maps `List<AlbumRow>` streams to `List<Album>`. */
internal class AlbumRowsMappingCollector(
    private val downstream: FlowCollector<List<Album>>,
) : FlowCollector<List<AlbumRow>> {
    override suspend fun emit(value: List<AlbumRow>) {
        // Order is kept, and an empty batch still emits an empty list.
        downstream.emit(value.map { it.toAlbum() })
    }
}
