/*
 * Exposes an AlbumRow list flow as an Album list flow, converting each batch only while collected.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps `List<AlbumRow>` streams to `List<Album>`. */
internal class AlbumRowsMappingFlow(
    private val upstream: Flow<List<AlbumRow>>,
) : Flow<List<Album>> {
    override suspend fun collect(collector: FlowCollector<List<Album>>) {
        // A fresh wrapper per collect call means separate collectors share no state.
        upstream.collect(AlbumRowsMappingCollector(collector))
    }
}
