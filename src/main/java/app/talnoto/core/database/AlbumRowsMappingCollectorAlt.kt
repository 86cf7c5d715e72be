package app.talnoto.core.database

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.FlowCollector

/** Maps `List<AlbumRow>` streams to `List<Album>`; a second instance of the same mapping. */
public class AlbumRowsMappingCollectorAlt(
    private val downstream: FlowCollector<List<Album>>,
) : FlowCollector<List<AlbumRow>> {
    /**
     * Suspends until downstream accepts the mapped list. An exception from toAlbum ends this
     * collection.
     */
    override suspend fun emit(value: List<AlbumRow>) {
        downstream.emit(value.map { it.toAlbum() })
    }
}
