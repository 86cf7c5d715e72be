package app.talnoto.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.navigation.NavigationDrive
import app.talnoto.core.data.navigation.NavigationOpen

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Merges the two things the in-car surface shows into one immutable state: what is playing
 * and the navigation state.
 */
class DriveViewModel(
    private val playback: PlaybackRepository,
    private val navigation: NavigationDrive,
) : ViewModel() {

    /**
     * Holds a message until clearMessage() is called; each openNavigation() call replaces it.
     */
    private val _message = MutableStateFlow<DriveMessage?>(null)
    val message: StateFlow<DriveMessage?> = _message

    /** Asks the navigation source to re-read its state. */
    fun refreshNavigation() = navigation.refresh()

    /** Call this once the UI has shown or consumed [message]. */
    fun clearMessage() {
        _message.value = null
    }

    /**
     * Subtitle prefers the ICY stream title, but a null or blank one falls back to the artist. The
     * initial value reads the navigation state at once, so navigation shows before combine's first
     * emission, while the playback fields start empty.
     */
    val uiState: StateFlow<DriveUiState> =
        combine(playback.state, navigation.state) { playbackState, nav ->
            DriveUiState(
                title = playbackState.current?.title,
                subtitle =
                    playbackState.icyTitle?.takeIf { it.isNotBlank() }
                        ?: playbackState.current?.artist,
                isPlaying = playbackState.isPlaying,
                // Null when nothing is playing; the mini player then falls back to a placeholder ref.
                artwork = playbackState.current?.artwork,
                navigation = nav,
            )
        }.stateIn(viewModelScope, uiSharing, DriveUiState(navigation = navigation.state.value))

    /** Transport controls for the drive surface. */
    fun togglePlayPause() = playback.togglePlayPause()

    fun next() = playback.next()

    fun previous() = playback.previous()

    /** Opens the user's navigation app, reporting failures through [message]. */
    fun openNavigation() {
        // A successful launch sets the message to null, clearing any earlier failure.
        _message.value =
            when (val open = navigation.open()) {
                is NavigationOpen.Launched -> null
                NavigationOpen.NoneInstalled -> DriveMessage.NoNavigator
                is NavigationOpen.Failed -> DriveMessage.OpenFailed(open.label)
            }
    }
}
