/*
 * A flow of album lists that emits each upstream list narrowed to one artist's albums.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArtistAlbumsMapFlow(
    private val flow: Flow<List<Album>>,
    private val artistId: String,
) : Flow<List<Album>> {
    override suspend fun collect(collector: FlowCollector<List<Album>>) {
        // Each call to collect starts a fresh upstream collection, filtering every list it emits.
        flow.collect(ArtistAlbumsMapCollector(collector, artistId))
    }
}
