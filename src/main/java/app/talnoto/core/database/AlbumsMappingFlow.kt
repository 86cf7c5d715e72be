/*
 * Exposes a flow of album-row lists as album lists; each collect call starts a new collection of
 * the source.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlbumsMappingFlow(
    private val source: Flow<List<AlbumRow>>,
) : Flow<List<Album>> {
    override suspend fun collect(collector: FlowCollector<List<Album>>) {
        source.collect(AlbumsMappingCollector(collector))
    }
}
