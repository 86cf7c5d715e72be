package app.talnoto.feature.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.PlaylistRepository
import app.talnoto.core.data.TrackActions
import app.talnoto.core.model.Playlist
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Base state for any screen that opens a track's per-item dropdown menu. Holds the shared
 * [TrackActions] the menu dispatches plus the user's playlists, so a track can be added to an
 * existing or a new playlist.
 */
abstract class TrackMenuViewModel(
    protected val library: LibraryRepository,
    protected val playback: PlaybackRepository,
    protected val playlistRepository: PlaylistRepository,
) : ViewModel() {
    /** Shared track-menu actions. */
    val trackActions = TrackActions(playback, playlistRepository)

    /** User playlists available to add a track to. */
    val playlistChoices: StateFlow<List<Playlist>> =
        library.playlists.stateIn(viewModelScope, uiSharing, emptyList())

    /**
     * Launched in viewModelScope, so the add is cancelled if the ViewModel is cleared first; the
     * caller gets no result back.
     */
    fun addToPlaylist(track: Track, playlistId: String) {
        viewModelScope.launch { trackActions.addToPlaylist(track, playlistId) }
    }

    /**
     * Same scope rule as addToPlaylist: fire-and-forget, cancelled when the ViewModel is cleared.
     */
    fun addToNewPlaylist(track: Track, name: String) {
        viewModelScope.launch { trackActions.addToNewPlaylist(track, name) }
    }
}
