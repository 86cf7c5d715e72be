package app.talnoto.feature.library

import androidx.lifecycle.viewModelScope
import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.PlaylistRepository
import app.talnoto.core.model.Album
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Backs the genre screen: the genre's albums and tracks. Play and shuffle queue the
 * tracks; track menus live in the shared [TrackMenuViewModel].
 */
class GenreViewModel(
    val genre: String,
    library: LibraryRepository,
    playback: PlaybackRepository,
    playlistRepository: PlaylistRepository,
) : TrackMenuViewModel(library, playback, playlistRepository) {
    /**
     * Starts as an empty list until the genre's album flow emits; uiSharing decides when the
     * upstream is collected.
     */
    val albums: StateFlow<List<Album>> =
        library
            .genreAlbums(genre)
            .stateIn(viewModelScope, uiSharing, emptyList())

    /**
     * play and shuffle read tracks.value directly, so before the first emission they queue an
     * empty list.
     */
    val tracks: StateFlow<List<Track>> =
        library
            .genreTracks(genre)
            .stateIn(viewModelScope, uiSharing, emptyList())

    /** Queue the genre's tracks starting at [startIndex]. */
    fun play(startIndex: Int = 0) = playback.playQueue(tracks.value, startIndex)

    /** Queue the genre's tracks in shuffled order. */
    fun shuffle() = playback.playQueue(tracks.value, 0, true)
}
