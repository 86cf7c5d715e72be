/*
 * For each emitted artist list, forwards the first artist whose id matches, or null when none
 * does.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Artist
import kotlinx.coroutines.flow.FlowCollector

class ArtistCollector<T>(
    private val collector: FlowCollector<Artist?>,
    private val id: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as List<Artist>).firstOrNull { it.id == id })
    }
}
