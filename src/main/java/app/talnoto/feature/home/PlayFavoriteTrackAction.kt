/*
 * Plays track through viewModel.playTrack with the favorites list, which is read from state at
 * call time rather than at creation.
 */
package app.talnoto.feature.home

import androidx.compose.runtime.State
import app.talnoto.core.model.Track

internal class PlayFavoriteTrackAction(
    private val viewModel: HomeViewModel,
    private val track: Track,
    private val state: State<HomeUiState>,
) : () -> Unit {
    override fun invoke() = viewModel.playTrack(track, state.value.favorites)
}
