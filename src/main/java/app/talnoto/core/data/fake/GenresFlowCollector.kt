/*
 * Converts each emitted track list into sorted genre summaries and passes them downstream.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Genre
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector

/**
 * Преобразует «сырой» список треков в список [Genre]: группировка по жанру, подсчёт треков,
 * альбомов и сортировка.
 */
class GenresFlowCollector(
    private val downstream: FlowCollector<List<Genre>>,
) : FlowCollector<List<Track>> {

    override suspend fun emit(value: List<Track>) {
        downstream.emit(genresOf(value))
    }
}

internal fun genresOf(value: List<Track>): List<Genre> {
    // Tracks with a null or blank genre are dropped, and " Rock" and "rock" fall into one group.
    val grouped = value
        .filter { !it.genre.isNullOrBlank() }
        .groupBy { it.genre!!.trim().lowercase() }

    // The name is the first track's trimmed genre, so tracks on albums 7, 7 and 9 give trackCount
    // 3 and albumCount 2.
    return grouped.map { (_, tracks) ->
        Genre(
            name = tracks.first().genre!!.trim(),
            trackCount = tracks.size,
            albumCount = tracks.map { it.albumId }.distinct().size,
        )
    }.sortedBy { it.name.lowercase() }
}
