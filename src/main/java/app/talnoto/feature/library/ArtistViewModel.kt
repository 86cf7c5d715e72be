/*
 * Exposes one artist's details, albums and tracks to the UI as state flows collected in
 * viewModelScope, and starts playback from the loaded tracks. Play and shuffle read the current
 * tracks snapshot, so calling them before the first emission queues an empty list.
 */
package app.talnoto.feature.library

import androidx.lifecycle.viewModelScope
import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.PlaylistRepository
import app.talnoto.core.model.Album
import app.talnoto.core.model.Artist
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** Artist detail: the artist, their albums, and every track across them. */
class ArtistViewModel(
    private val artistId: String,
    library: LibraryRepository,
    playback: PlaybackRepository,
    playlistRepository: PlaylistRepository,
) : TrackMenuViewModel(library, playback, playlistRepository) {

    /**
     * Stays null until the repository's artist flow first emits.
     */
    val artist: StateFlow<Artist?> = library.artist(artistId)
        .stateIn(viewModelScope, uiSharing, null)

    val albums: StateFlow<List<Album>> = library.artistAlbums(artistId)
        .stateIn(viewModelScope, uiSharing, emptyList())

    val tracks: StateFlow<List<Track>> = library.artistTracks(artistId)
        .stateIn(viewModelScope, uiSharing, emptyList())

    /**
     * The queue is whatever tracks holds at call time, starting at startIndex.
     */
    fun play(startIndex: Int = 0) = playback.playQueue(tracks.value, startIndex)
    fun shuffle() = playback.playQueue(tracks.value, 0, true)
}
