package app.talnoto.feature.library

import app.talnoto.core.model.Album
import app.talnoto.core.model.Artist
import app.talnoto.core.model.Playlist

/** The library index: artists, albums in the chosen sort, and playlists; loading until the first values arrive. */
data class LibraryUiState(
    val artists: List<Artist> = emptyList(),
    val albums: List<Album> = emptyList(),
    val playlists: List<Playlist> = emptyList(),
    val isLoading: Boolean = true,
)
