/*
 * Orders albums for each library sort choice, and wraps suspend calls so that ordinary failures
 * become null.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Album
import app.talnoto.core.model.AlbumSort

import java.util.concurrent.CancellationException

fun sortAlbums(albums: List<Album>, sort: AlbumSort): List<Album> {
    // Every sort ends on this case-insensitive title, then id, so albums with equal keys still get
    // a fixed order.
    val byTitle = compareBy<Album> { it.title.lowercase() }.thenBy { it.id }
    return when (sort) {
        AlbumSort.Title -> albums.sortedWith(byTitle)
        AlbumSort.Artist -> albums.sortedWith(compareBy<Album> { it.artist.lowercase() }.thenBy { it.year ?: Int.MAX_VALUE }.then(byTitle))
        // Albums with no year sort last, for example 1999, 2005, then null.
        AlbumSort.Year -> albums.sortedWith(compareBy<Album> { it.year ?: Int.MAX_VALUE }.then(byTitle))
        AlbumSort.RecentlyAdded -> albums.sortedWith(compareByDescending<Album> { it.dateAddedMs }.then(byTitle))
        AlbumSort.Rating -> albums.sortedWith(compareByDescending<Album> { it.userData.rating?.value ?: 0 }.then(byTitle))
    }
}

suspend fun <T> runCatchingNonCancellation(block: suspend () -> T): T? = try {
    block()
} catch (e: CancellationException) {
    // Cancellation is rethrown so the caller's coroutine still stops.
    throw e
} catch (_: Exception) {
    null
}
