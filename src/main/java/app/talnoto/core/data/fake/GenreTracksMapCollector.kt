/*
 * Forwards each emitted track list downstream, keeping only tracks whose genre matches, trimmed
 * and ignoring case.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

class GenreTracksMapCollector<T>(
    private val collector: FlowCollector<List<Track>>,
    private val genre: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null track genre never matches; each value must be a List<Track>.
        collector.emit((value as List<Track>).filter { it.genre?.trim().equals(genre.trim(), true) })
    }
}
