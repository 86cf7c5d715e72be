/*
 * Declares read-only access to the media library, mostly as flows so callers observe changes
 * instead of querying once. Songs come as paging data for large lists. trackRefs and tracksByIds
 * are one-shot suspending calls, and tracksByIds turns a list of ids back into full tracks.
 */
package app.talnoto.core.data

import androidx.paging.PagingData

import app.talnoto.core.data.ai.TrackRef
import app.talnoto.core.model.Album
import app.talnoto.core.model.Artist
import app.talnoto.core.model.Genre
import app.talnoto.core.model.Playlist
import app.talnoto.core.model.SearchResults
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.Track

import kotlinx.coroutines.flow.Flow

/** Read access to the media library. */
interface LibraryRepository {

    val albums: Flow<List<Album>>

    /** Every track, sorted, for paged rendering. */
    fun songs(sort: SongSort = SongSort.Title): Flow<PagingData<Track>>

    /**
     * Nullable result: album, artist and track can emit null, which callers must handle as not
     * found.
     */
    fun album(id: String): Flow<Album?>

    fun albumTracks(albumId: String): Flow<List<Track>>

    val artists: Flow<List<Artist>>

    fun artist(id: String): Flow<Artist?>

    fun artistAlbums(artistId: String): Flow<List<Album>>

    fun artistTracks(artistId: String): Flow<List<Track>>

    val recentlyAddedAlbums: Flow<List<Album>>

    val genres: Flow<List<Genre>>

    fun genreAlbums(genre: String): Flow<List<Album>>

    fun genreTracks(genre: String): Flow<List<Track>>

    /** Searches the library for [query]. */
    fun search(query: String): Flow<SearchResults>

    val playlists: Flow<List<Playlist>>

    fun playlistTracks(playlistId: String): Flow<List<Track>>

    fun track(id: String): Flow<Track?>

    /** References to every track in the library. */
    suspend fun trackRefs(): List<TrackRef>

    /** Resolves ids back into full tracks. */
    suspend fun tracksByIds(ids: List<String>): List<Track>

    val recentlyPlayed: Flow<List<Track>>

    val favorites: Flow<List<Track>>

    val favoriteTracks: Flow<List<Track>>

    val favoriteAlbums: Flow<List<Album>>

    /**
     * Count is exposed as a flow, so it can be observed while the library changes.
     */
    val trackCount: Flow<Int>
}
