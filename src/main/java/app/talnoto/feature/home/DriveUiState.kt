package app.talnoto.feature.home

import app.talnoto.core.data.navigation.NavigationDriveState
import app.talnoto.core.model.ArtworkRef

/**
 * Everything the in-car root screen draws, including the cover art.
 *
 * [navigation] is the current navigation state shown alongside playback.
 */
data class DriveUiState(
    val title: String? = null,
    val subtitle: String? = null,
    val isPlaying: Boolean = false,
    val artwork: ArtworkRef? = null,
    val navigation: NavigationDriveState = NavigationDriveState(),
)
