/*
 * Exposes one playlist and its tracks as UI state, and sends play, reorder, rename and delete
 * actions on to the repositories. Each change is launched in viewModelScope and returns at once.
 */
package app.talnoto.feature.library

import androidx.lifecycle.viewModelScope

import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.PlaylistRepository
import app.talnoto.core.model.Playlist
import app.talnoto.core.model.Track

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class PlaylistViewModel(
    private val playlistId: String,
    library: LibraryRepository,
    playback: PlaybackRepository,
    playlistRepository: PlaylistRepository,
) : TrackMenuViewModel(library, playback, playlistRepository) {
    /**
     * Combining with the track flow repeats the lookup when the playlist's tracks change, not only
     * when the playlist list does. The value stays null until a playlist with this id is found.
     */
    val playlist: StateFlow<Playlist?> =
        library.playlists.combine(library.playlistTracks(playlistId)) { all, _ -> all.find { it.id == playlistId } }
            .stateIn(viewModelScope, uiSharing, null)
    val tracks: StateFlow<List<Track>> = library.playlistTracks(playlistId)
        .stateIn(viewModelScope, uiSharing, emptyList())

    /**
     * Plays a snapshot of the current list, which is empty before the first emission.
     */
    fun play(startIndex: Int = 0) = playback.playQueue(tracks.value, startIndex)
    fun shuffle() = playback.playQueue(tracks.value, startIndex = 0, shuffle = true)
    fun removeAt(position: Int) {
        viewModelScope.launch { playlistRepository.removeAt(playlistId, position) }
    }

    fun move(from: Int, to: Int) {
        viewModelScope.launch { playlistRepository.move(playlistId, from, to) }
    }

    fun rename(name: String) {
        viewModelScope.launch { playlistRepository.rename(playlistId, name) }
    }

    fun delete() {
        viewModelScope.launch { playlistRepository.delete(playlistId) }
    }
}
