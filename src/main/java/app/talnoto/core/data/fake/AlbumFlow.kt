/*
 * Exposes a flow of one nullable Album by collecting the upstream album-list flow through an
 * AlbumCollector built with the given id.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlbumFlow(
    private val flow: Flow<List<Album>>,
    private val id: String,
) : Flow<Album?> {
    override suspend fun collect(collector: FlowCollector<Album?>) {
        flow.collect(AlbumCollector(collector, id))
    }
}
