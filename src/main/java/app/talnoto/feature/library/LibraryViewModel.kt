package app.talnoto.feature.library

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.LibraryPreferences
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.PlaylistRepository
import app.talnoto.core.model.Album
import app.talnoto.core.model.AlbumSort
import app.talnoto.core.model.Genre
import app.talnoto.core.model.Playlist
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * When preferences is null, both sorts are fixed at Title and the sort setters do nothing.
 */
class LibraryViewModel(
    library: LibraryRepository,
    playback: PlaybackRepository,
    playlistRepository: PlaylistRepository,
    private val preferences: LibraryPreferences? = null,
) : TrackMenuViewModel(library, playback, playlistRepository) {

    /** Current sort for the Albums list, seeded Title until the saved value arrives. */
    val albumSort: StateFlow<AlbumSort> =
        (preferences?.albumSort ?: flowOf(AlbumSort.Title))
            .stateIn(viewModelScope, uiSharing, AlbumSort.Title)

    /** Current sort for the Songs list, seeded Title until the saved value arrives. */
    val songSort: StateFlow<SongSort> =
        (preferences?.songSort ?: flowOf(SongSort.Title))
            .stateIn(viewModelScope, uiSharing, SongSort.Title)

    /**
     * Top-level index state. Albums sort client-side, so changing the album sort
     * re-orders the already-loaded list with no re-query.
     */
    val uiState: StateFlow<LibraryUiState> =
        combine(library.artists, library.albums, library.playlists, albumSort) { artists, albums, playlists, albumSort ->
            LibraryUiState(
                artists,
                sortAlbums(albums, albumSort),
                playlists,
                false,
            )
        }.stateIn(viewModelScope, uiSharing, LibraryUiState())

    /** All songs as a paged stream; re-queries whenever the sort changes. */
    val songs: Flow<PagingData<Track>> =
        songSort
            .flatMapLatest { sort -> library.songs(sort) }
            .cachedIn(viewModelScope)

    /** Genre browse list. */
    val genres: StateFlow<List<Genre>> =
        library.genres.stateIn(viewModelScope, uiSharing, emptyList())

    /** Favorite songs. */
    val favoriteTracks: StateFlow<List<Track>> =
        library.favoriteTracks.stateIn(viewModelScope, uiSharing, emptyList())

    /** Favorited albums. */
    val favoriteAlbums: StateFlow<List<Album>> =
        library.favoriteAlbums.stateIn(viewModelScope, uiSharing, emptyList())

    /** Track count; null until the first value arrives. */
    val trackCount: StateFlow<Int?> =
        library.trackCount.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * The new sort reaches albumSort only through the preferences flow. With no preferences this
     * does nothing and the sort stays Title.
     */
    fun setAlbumSort(sort: AlbumSort) {
        preferences?.let { prefs -> viewModelScope.launch { prefs.setAlbumSort(sort) } }
    }

    /**
     * Songs re-query only once the saved value comes back through preferences. Without preferences
     * this call is a no-op.
     */
    fun setSongSort(sort: SongSort) {
        preferences?.let { prefs -> viewModelScope.launch { prefs.setSongSort(sort) } }
    }

    /** Start playback of all favorite songs at [startIndex]. */
    fun playFavorites(startIndex: Int = 0) {
        // Reads the current snapshot, which is the empty initial list until favorites first emit.
        playback.playQueue(favoriteTracks.value, startIndex)
    }

    /** Start playback from [track] within [loaded], queuing the whole loaded window. */
    fun playFrom(loaded: List<Track>, track: Track) {
        // A track absent from loaded gives -1, which is raised to 0, so playback then starts at
        // the first loaded track. Matching is by id, not by equality.
        playback.playQueue(loaded, loaded.indexOfFirst { it.id == track.id }.coerceAtLeast(0))
    }

    /**
     * Runs in viewModelScope, so clearing the ViewModel cancels an unfinished write. No result or
     * error reaches the UI.
     */
    fun createPlaylist(name: String) {
        viewModelScope.launch { playlistRepository.create(name) }
    }

    /**
     * Only the id of playlist is passed, so a stale playlist object still renames the stored one.
     */
    fun renamePlaylist(playlist: Playlist, name: String) {
        viewModelScope.launch { playlistRepository.rename(playlist.id, name) }
    }

    fun deletePlaylist(playlist: Playlist) {
        viewModelScope.launch { playlistRepository.delete(playlist.id) }
    }
}
