/*
 * Implements the library, user-data and playlist repositories entirely in memory. It holds three
 * state flows: the track list, per-album user data, and playlists stored as an id mapped to a name
 * and ordered track ids. Every exposed flow is derived from these by map or combine, so each write
 * through the setters or playlist methods re-emits to current collectors. Album views combine
 * tracks with album user data, and search also combines the optional radio station flow.
 */
package app.talnoto.core.data.fake

import androidx.paging.LoadState
import androidx.paging.LoadStates
import androidx.paging.PagingData

import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.PlaylistRepository
import app.talnoto.core.data.UserDataRepository
import app.talnoto.core.data.normalizeNotes
import app.talnoto.core.data.ai.TrackRef
import app.talnoto.core.model.Album
import app.talnoto.core.model.AlbumUserData
import app.talnoto.core.model.Artist
import app.talnoto.core.model.Genre
import app.talnoto.core.model.Playlist
import app.talnoto.core.model.RadioStation
import app.talnoto.core.model.Rating
import app.talnoto.core.model.SearchResults
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.Track
import app.talnoto.core.model.UserData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * Mock-mode repository over the in-memory [MockCatalog], keeping user data and playlists in memory.
 */
class FakeLibraryRepository(
    initialTracks: List<Track> = MockCatalog.tracks,
    private val radio: FakeRadioRepository? = null,
) : LibraryRepository, UserDataRepository, PlaylistRepository {

    /**
     * Track user data (rating, favorite, notes) lives inside each track, so every track edit
     * replaces the whole list.
     */
    private val trackState = MutableStateFlow(initialTracks)
    /**
     * Keyed by album id; an entry exists only after the first album edit.
     */
    private val albumUser = MutableStateFlow<Map<String, AlbumUserData>>(emptyMap())
    /**
     * Track ids per playlist may repeat, because addTracks appends without checking for
     * duplicates.
     */
    private val playlistState = MutableStateFlow<Map<String, Pair<String, List<String>>>>(emptyMap())
    /**
     * Numbers the "pl-N" ids; it starts at 1 and only increases, so an id freed by delete is never
     * handed out again.
     */
    private var nextPlaylist = 1

    override val trackCount: Flow<Int> = trackState.map(::trackCountOf)
    override val albums: Flow<List<Album>> = combine(trackState, albumUser, ::albumsOf)
    override val artists: Flow<List<Artist>> = trackState.map(::artistsOf)
    override val playlists: Flow<List<Playlist>> = playlistState.map(::playlistsOf)
    override val recentlyPlayed: Flow<List<Track>> = trackState.map(::recentlyPlayedOf)
    /**
     * Built from albums rather than trackState, so album user-data edits also re-emit here.
     */
    override val recentlyAddedAlbums: Flow<List<Album>> = albums.map(::recentlyAddedAlbumsOf)
    override val favorites: Flow<List<Track>> = FavoriteTracksFlow(trackState)
    override val favoriteTracks: Flow<List<Track>> = FavoriteTracksFlow(trackState)
    override val favoriteAlbums: Flow<List<Album>> = FavoriteAlbumsFlow(albums)
    override val genres: Flow<List<Genre>> = trackState.map(::genresOf)

    /**
     * The whole sorted list goes out as a single PagingData, and each change to trackState emits a
     * fresh one.
     */
    override fun songs(sort: SongSort): Flow<PagingData<Track>> = trackState.map { all ->
        val ordered = songsOf(all, sort)
        PagingData.from(ordered, sourceLoadStates = Done)
    }
    override fun genreTracks(genre: String): Flow<List<Track>> =
        trackState.map { it.filter { t -> t.genre == genre }.sortedBy { it.title.lowercase() } }
    override fun track(id: String): Flow<Track?> = trackState.map { list -> list.firstOrNull { it.id == id } }
    override fun album(id: String): Flow<Album?> = albums.map { list -> list.firstOrNull { it.id == id } }
    override fun artist(id: String): Flow<Artist?> = artists.map { list -> list.firstOrNull { it.id == id } }
    override fun albumTracks(albumId: String): Flow<List<Track>> =
        trackState.map { list -> list.filter { it.albumId == albumId }.sortedWith(compareBy({ it.discNumber }, { it.trackNumber })) }
    override fun artistAlbums(artistId: String): Flow<List<Album>> =
        albums.map { list -> list.filter { it.artistId == artistId }.sortedByDescending { it.year ?: 0 } }
    override fun artistTracks(artistId: String): Flow<List<Track>> =
        trackState.map { list -> list.filter { t -> t.artistId == artistId }.sortedBy { t -> t.title.lowercase() } }

    /**
     * Reads a snapshot of the current tracks once instead of returning a flow.
     */
    override suspend fun trackRefs(): List<TrackRef> =
        trackState.value.map { TrackRef(it.id, it.title, it.artist) }
    override fun genreAlbums(genre: String): Flow<List<Album>> =
        combine(trackState, albums) { all, albumList -> genreAlbumsOf(all, albumList, genre) }
    override fun playlistTracks(playlistId: String): Flow<List<Track>> =
        combine(trackState, playlistState) { all, playlists -> playlistTracksOf(all, playlists, playlistId) }
    /**
     * Output follows the order of ids: unknown ids are dropped and repeated ids repeat, so [b, x,
     * b] with x unknown gives [b, b].
     */
    override suspend fun tracksByIds(ids: List<String>): List<Track> {
        val byId = trackState.value.associateBy { it.id }
        return ids.mapNotNull(byId::get)
    }

    /**
     * With no radio repository, stations is a flow of one empty list, so the four-way combine
     * still emits.
     */
    override fun search(query: String): Flow<SearchResults> {
        val q = query.trim()
        val stations = radio?.stations ?: flowOf(emptyList())
        return combine(trackState, albums, artists, stations) { all, albumList, artistList, stationList ->
            searchOf(all, albumList, artistList, stationList, q)
        }
    }

    override suspend fun setRating(trackId: String, rating: Rating) =
        update(trackId) { it.copy(rating = rating) }
    override suspend fun setFavorite(trackId: String, favorite: Boolean) =
        update(trackId) { it.copy(favorite = favorite) }
    override suspend fun setNotes(trackId: String, notes: String?) =
        update(trackId) { it.copy(notes = normalizeNotes(notes)) }
    /**
     * Returns null both when no track has this id and when the track has no notes.
     */
    override suspend fun notes(trackId: String): String? = trackState.value.firstOrNull { it.id == trackId }?.userData?.notes
    override suspend fun setAlbumRating(albumId: String, rating: Rating) = updateAlbum(albumId) { it.copy(rating = rating) }
    override suspend fun setAlbumFavorite(albumId: String, favorite: Boolean) = updateAlbum(albumId) { it.copy(favorite = favorite) }
    override suspend fun setAlbumNotes(albumId: String, notes: String?) = updateAlbum(albumId) { it.copy(notes = normalizeNotes(notes)) }

    private fun updateAlbum(albumId: String, change: (AlbumUserData) -> AlbumUserData) {
        // A missing entry starts from a default AlbumUserData() before the change is applied.
        albumUser.update { it + (albumId to change(it[albumId] ?: AlbumUserData())) }
    }

    private fun update(trackId: String, change: (UserData) -> UserData) {
        // Only the track with a matching id is copied; an unknown id leaves every track as it was.
        trackState.update { list -> list.map { if (it.id == trackId) it.copy(userData = change(it.userData)) else it } }
    }

    override suspend fun create(name: String): String =
        "pl-${nextPlaylist++}".also { id -> playlistState.update { it + (id to (name to emptyList())) } }
    override suspend fun rename(playlistId: String, name: String) =
        playlistState.update { map -> map[playlistId]?.let { map + (playlistId to (name to it.second)) } ?: map }
    override suspend fun delete(playlistId: String) = playlistState.update { it - playlistId }
    override suspend fun addTracks(playlistId: String, trackIds: List<String>) = playlistState.update { map ->
        map[playlistId]?.let { (name, ids) -> map + (playlistId to (name to (ids + trackIds))) } ?: map
    }
    /**
     * Drops only the entry at that index, so [a, b, c] with position 1 becomes [a, c]; an
     * out-of-range position drops nothing.
     */
    override suspend fun removeAt(playlistId: String, position: Int) = playlistState.update { map ->
        map[playlistId]?.let { (name, ids) -> map + (playlistId to (name to ids.filterIndexed { i, _ -> i != position })) } ?: map
    }
    /**
     * Removes the entry at from and then inserts it at to in the shortened list, so [a, b, c] with
     * from 0 and to 2 becomes [b, c, a].
     */
    override suspend fun move(playlistId: String, from: Int, to: Int) = playlistState.update { map ->
        val (name, ids) = map[playlistId] ?: return@update map
        // Either index out of range leaves the playlist untouched, instead of letting removeAt or
        // add throw.
        if (from !in ids.indices || to !in ids.indices) return@update map
        map + (playlistId to (name to ids.toMutableList().apply { add(to, removeAt(from)) }))
    }
}

// The whole list is one page, so nothing is left to load before or after it.
private val Done = LoadStates(LoadState.NotLoading(true), LoadState.NotLoading(true), LoadState.NotLoading(true))

private fun trackCountOf(tracks: List<Track>): Int = tracks.size

// Only played tracks, most recent first.
private fun recentlyPlayedOf(tracks: List<Track>): List<Track> =
    tracks.filter { it.userData.lastPlayedMs != null }.sortedWith(RecentlyPlayedTracksComparator())

private fun recentlyAddedAlbumsOf(albums: List<Album>): List<Album> = albums.sortedWith(RecentlyAddedAlbumsComparator())

/**
 * Resolves one playlist's track ids against the current track list via PlaylistTracksTransform.
 */
private suspend fun playlistTracksOf(
    tracks: List<Track>,
    playlists: Map<String, Pair<String, List<String>>>,
    playlistId: String,
): List<Track> = PlaylistTracksTransform(playlistId).transform(tracks, playlists)

/**
 * Receives the query already trimmed by search and hands all four lists to FakeLibrarySearch.
 */
private suspend fun searchOf(
    tracks: List<Track>,
    albums: List<Album>,
    artists: List<Artist>,
    stations: List<RadioStation>,
    query: String,
): SearchResults = FakeLibrarySearch(query).search(tracks, albums, artists, stations)
