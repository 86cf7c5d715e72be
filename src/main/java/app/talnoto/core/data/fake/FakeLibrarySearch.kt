/*
 * Filters the given in-memory tracks, albums, artists and radio stations by case-insensitive
 * substring match on the query fixed at construction, and returns the hits in SearchResults.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Album
import app.talnoto.core.model.Artist
import app.talnoto.core.model.RadioStation
import app.talnoto.core.model.SearchResults
import app.talnoto.core.model.Track

internal class FakeLibrarySearch(private val q: String) {
    suspend fun search(
        tracks: List<Track>,
        albums: List<Album>,
        artists: List<Artist>,
        radioStations: List<RadioStation>,
    ): SearchResults {
        // An empty query returns the default SearchResults() instead of matching every item.
        if (q.isEmpty()) return SearchResults()
        val artistHits = artists.filter { it.name.contains(q, true) }
        // Albums also match on artist name.
        val albumHits = albums.filter { it.title.contains(q, true) || it.artist.contains(q, true) }
        val trackHits = tracks.filter { it.title.contains(q, true) }
        val stationHits = radioStations.filter { it.name.contains(q, true) }
        return SearchResults(
            artistHits,
            albumHits,
            trackHits,
            stationHits,
        )
    }
}
