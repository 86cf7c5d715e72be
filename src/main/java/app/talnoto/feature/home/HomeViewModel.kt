package app.talnoto.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.RadioRepository
import app.talnoto.core.data.radio.toLiveTrack
import app.talnoto.core.data.video.VideoRepository
import app.talnoto.core.model.PlayerState
import app.talnoto.core.model.RadioStation
import app.talnoto.core.model.Track

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Home is derived live from the shared data layer — library, playback, video and
 * radio. Everything here is a pure projection of existing flows.
 */
class HomeViewModel(
    library: LibraryRepository,
    private val playback: PlaybackRepository,
    video: VideoRepository,
    radio: RadioRepository,
) : ViewModel() {

    /**
     * Eight flows go past the typed combine overloads, so values arrive as an untyped array in
     * argument order; reordering these flows breaks every cast below. Nothing emits until each
     * flow has emitted once, so the initial state keeps isLoading true.
     */
    val uiState: StateFlow<HomeUiState> = combine(
        library.recentlyPlayed,
        library.recentlyAddedAlbums,
        library.favorites,
        playback.state,
        video.continueWatching,
        library.playlists,
        radio.stations,
        library.favoriteAlbums,
    ) { values ->
        @Suppress("UNCHECKED_CAST")
        val recentlyPlayed = values[0] as List<Track>
        @Suppress("UNCHECKED_CAST")
        val recentAlbums = values[1] as List<app.talnoto.core.model.Album>
        @Suppress("UNCHECKED_CAST")
        val favorites = values[2] as List<Track>
        val player = values[3] as PlayerState
        @Suppress("UNCHECKED_CAST")
        val continueWatching = values[4] as List<app.talnoto.core.model.VideoItem>
        @Suppress("UNCHECKED_CAST")
        val playlists = values[5] as List<app.talnoto.core.model.Playlist>
        // Only favorite stations reach Home; the full station list is dropped here.
        @Suppress("UNCHECKED_CAST")
        val stations = (values[6] as List<app.talnoto.core.model.RadioStation>).filter { it.favorite }
        @Suppress("UNCHECKED_CAST")
        val favoriteAlbums = values[7] as List<app.talnoto.core.model.Album>

        // heroAlbum is set only when hero is null, so the screen never gets both.
        HomeUiState(
            // Hero: what's already playing (current) if anything, else the latest play.
            hero = player.current ?: recentlyPlayed.firstOrNull(),
            heroAlbum = if (player.current == null && recentlyPlayed.isEmpty()) recentAlbums.firstOrNull() else null,
            recentlyPlayed = recentlyPlayed,
            recentlyAddedAlbums = recentAlbums,
            favorites = favorites,
            favoriteAlbums = favoriteAlbums,
            continueWatching = continueWatching,
            playlists = playlists,
            favoriteStations = stations,
            isLoading = false,
        )
    }.stateIn(viewModelScope, uiSharing, HomeUiState())

    /** Play [track] within [context] starting at it, or at the start if it isn't there. */
    fun playTrack(track: Track, context: List<Track>) {
        // A track missing from context gives -1, which becomes 0, so the queue starts at its first
        // track.
        val index = context.indexOfFirst { it.id == track.id }.coerceAtLeast(0)
        playback.playQueue(context, index)
    }

    /** Tune a station from Home as a single live track. */
    fun playStation(station: RadioStation) {
        playback.playQueue(listOf(station.toLiveTrack()))
    }
}
