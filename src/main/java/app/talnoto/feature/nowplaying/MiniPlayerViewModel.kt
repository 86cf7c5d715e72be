/*
 * Passes the repository's player state straight through to the mini player and sends play/pause
 * toggles back to that same repository.
 */
package app.talnoto.feature.nowplaying

import androidx.lifecycle.ViewModel

import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.model.PlayerState

import kotlinx.coroutines.flow.StateFlow

/** Thin view-model surfacing [PlaybackRepository] to the mini player. */
class MiniPlayerViewModel(private val playback: PlaybackRepository) : ViewModel() {
    val state: StateFlow<PlayerState> = playback.state
    fun togglePlayPause() = playback.togglePlayPause()
}
