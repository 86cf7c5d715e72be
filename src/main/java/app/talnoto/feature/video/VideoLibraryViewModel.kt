/*
 * Merges the repository's movie, series, other-video and count flows into one VideoLibraryUiState
 * for the library screen, held as a StateFlow.
 */
package app.talnoto.feature.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.video.VideoRepository
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Until every flow emits, collectors see the default state: empty lists, zero total and isLoading
 * true.
 */
class VideoLibraryViewModel(video: VideoRepository) : ViewModel() {
    // Loading ends once all four library flows have emitted.
    val uiState: StateFlow<VideoLibraryUiState> =
        combine(video.movies, video.series, video.otherVideos, video.videoCount) { movies, series, others, total ->
            VideoLibraryUiState(movies = movies, series = series, others = others, total = total, isLoading = false)
        }.stateIn(viewModelScope, uiSharing, VideoLibraryUiState())
}
