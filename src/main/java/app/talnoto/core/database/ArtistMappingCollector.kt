/*
 * Forwards each nullable artist row as an artist, passing null downstream unchanged when the row
 * is absent.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Artist
import kotlinx.coroutines.flow.FlowCollector

class ArtistMappingCollector(
    private val downstream: FlowCollector<Artist?>,
) : FlowCollector<ArtistRow?> {
    override suspend fun emit(value: ArtistRow?) {
        downstream.emit(value?.toArtist())
    }
}
