/*
 * Merges the series, its episodes, show credits and per-season matches into one SeriesUiState
 * flow, and opens the next episode for playback. Without a match repository, credits and season
 * info stay empty; without a playback repository, playNext does nothing.
 */
package app.talnoto.feature.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.talnoto.core.data.video.VideoMatchRepository
import app.talnoto.core.data.video.VideoPlaybackRepository
import app.talnoto.core.data.video.VideoRepository

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

class SeriesViewModel(
    seriesKey: String,
    video: VideoRepository,
    matches: VideoMatchRepository? = null,
    private val playback: VideoPlaybackRepository? = null,
) : ViewModel() {

    /**
     * combine emits nothing until every source has emitted once, so the initial loading state
     * stays until then. Upstream keeps running five seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<SeriesUiState> =
        combine(
            video.series(seriesKey),
            video.seriesEpisodes(seriesKey),
            matches?.seriesCredits(seriesKey) ?: flowOf(emptyList()),
            matches?.seasonMatches(seriesKey) ?: flowOf(emptyList()),
        ) { series, episodes, credits, seasons ->
            val groups = groupSeasons(episodes)
            // Season matches that share a season number collapse to the last one in the list.
            SeriesUiState(
                series = series,
                seasons = groups,
                isLoading = false,
                credits = credits,
                seasonInfo = seasons.associateBy { it.season },
                next = nextEpisodeToWatch(groups),
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SeriesUiState())

    /** Resume-aware open of [SeriesUiState.next]; a no-op while there is no next episode. */
    fun playNext() {
        val next = uiState.value.next ?: return
        // A next episode that is not resuming opens at 0 ms.
        playback?.open(next.item, if (next.resuming) next.item.validResumeMs else 0L)
    }
}
