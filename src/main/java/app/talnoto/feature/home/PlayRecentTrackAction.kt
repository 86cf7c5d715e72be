/*
 * Calls viewModel.playTrack with track and state.value.recentlyPlayed, reading state on each
 * invoke so the list is current.
 */
package app.talnoto.feature.home

import androidx.compose.runtime.State
import app.talnoto.core.model.Track

internal class PlayRecentTrackAction(
    private val viewModel: HomeViewModel,
    private val track: Track,
    private val state: State<HomeUiState>,
) : () -> Unit {
    override fun invoke() = viewModel.playTrack(track, state.value.recentlyPlayed)
}
