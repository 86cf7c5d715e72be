/*
 * Exposes a flow of one nullable Artist: each collection runs the artist-list flow through
 * ArtistCollector, so every upstream list yields one lookup result.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Artist
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArtistFlow(
    private val flow: Flow<List<Artist>>,
    private val id: String,
) : Flow<Artist?> {
    override suspend fun collect(collector: FlowCollector<Artist?>) {
        flow.collect(ArtistCollector(collector, id))
    }
}
