/*
 * Sorts each incoming track list with songsOf, which picks an ordering per SongSort mode, and
 * forwards the result downstream as PagingData.
 */
package app.talnoto.core.data.fake

import androidx.paging.PagingData
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.FlowCollector
import kotlin.comparisons.compareBy

// The whole sorted list is emitted as a single PagingData page.
class SongsSortCollector(
    private val collector: FlowCollector<PagingData<Track>>,
    private val sort: SongSort,
) : FlowCollector<List<Track>> {
    override suspend fun emit(value: List<Track>) {
        collector.emit(PagingData.from(songsOf(value, sort)))
    }
}

/**
 * Used as an expression, this when must cover every SongSort value, so a new mode needs a branch
 * here.
 */
internal fun songsOf(value: List<Track>, sort: SongSort): List<Track> = when (sort) {
    SongSort.Title -> value.sortedWith(TrackTitleComparator())
    // Sorts case-insensitively by artist, then album, then disc and track number, keeping each
    // album's tracks together in play order.
    SongSort.Artist -> value.sortedWith(
        compareBy<Track> { it.artist.lowercase() }
            .thenBy { it.album.lowercase() }
            .thenBy { it.discNumber }
            .thenBy { it.trackNumber },
    )
    SongSort.RecentlyAdded -> value.sortedWith(TrackDateAddedDescendingComparator())
    SongSort.MostPlayed -> value.sortedWith(PlayCountDescendingComparator())
    SongSort.Rating -> value.sortedWith(RatingDescendingComparator())
}
