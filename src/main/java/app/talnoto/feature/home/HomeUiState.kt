package app.talnoto.feature.home

import app.talnoto.core.model.Album
import app.talnoto.core.model.Playlist
import app.talnoto.core.model.RadioStation
import app.talnoto.core.model.Track
import app.talnoto.core.model.VideoItem

/** Everything the Home screen renders, derived from the shared data layer. */
data class HomeUiState(
    val hero: Track? = null,                        // recently played (or current) track
    val heroAlbum: Album? = null,                   // fallback when there's no playback yet
    val recentlyPlayed: List<Track> = emptyList(),
    val recentlyAddedAlbums: List<Album> = emptyList(),
    val favorites: List<Track> = emptyList(),
    val favoriteAlbums: List<Album> = emptyList(),
    val continueWatching: List<VideoItem> = emptyList(),
    val playlists: List<Playlist> = emptyList(),
    val favoriteStations: List<RadioStation> = emptyList(),
    val isLoading: Boolean = true,
)
