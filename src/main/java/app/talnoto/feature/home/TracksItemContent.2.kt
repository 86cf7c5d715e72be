package app.talnoto.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import app.talnoto.core.designsystem.TrackCard
import app.talnoto.core.model.Track

private class TracksCardItemContent(
    private val items: List<Track>,
    private val viewModel: HomeViewModel,
    private val state: State<HomeUiState>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        val track = items[index]
        // Keyed on viewModel, track and state; replacing any of them rebuilds the click
        // action, which also receives state.
        TrackCard(
            track = track,
            onClick = remember(viewModel, track, state) { PlayRecentTrackAction(viewModel, track, state) },
            size = 140.dp,
        )
    }
}
