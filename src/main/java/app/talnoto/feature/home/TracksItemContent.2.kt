package app.talnoto.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import app.talnoto.core.designsystem.TrackCard
import app.talnoto.core.model.Track

private class TracksItemContent(
    private val items: List<Track>,
    private val viewModel: HomeViewModel,
    private val stateDelegate: State<HomeUiState>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        val track = items[index]
        // Keyed on viewModel, track and stateDelegate; replacing any of them rebuilds the click
        // action, which also receives stateDelegate.
        TrackCard(
            track = track,
            onClick = remember(viewModel, track, stateDelegate) { PlayRecentTrackAction(viewModel, track, stateDelegate) },
            size = 140.dp,
        )
    }
}
