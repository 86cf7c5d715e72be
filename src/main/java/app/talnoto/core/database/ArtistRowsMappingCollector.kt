/*
 * Wraps a downstream artist collector and converts each incoming row list before passing it on.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Artist
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted List<ArtistRow> to List<Artist>. */
class ArtistRowsMappingCollector(
    private val downstream: FlowCollector<List<Artist>>,
) : FlowCollector<List<ArtistRow>> {
    /**
     * Each row becomes one Artist in the same order, and an empty list is still forwarded.
     */
    override suspend fun emit(value: List<ArtistRow>) =
        downstream.emit(value.map { it.toArtist() })
}
