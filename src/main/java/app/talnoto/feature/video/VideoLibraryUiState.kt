package app.talnoto.feature.video

import app.talnoto.core.model.Series
import app.talnoto.core.model.VideoItem

/**
 * isLoading defaults to true, so the initial state reads as loading rather than as an empty
 * library.
 */
data class VideoLibraryUiState(
    val movies: List<VideoItem> = emptyList(),
    /** One tile per show. */
    val series: List<Series> = emptyList(),
    /** Videos with no movie/series identification. */
    val others: List<VideoItem> = emptyList(),
    /** Total video count. */
    val total: Int = 0,
    val isLoading: Boolean = true,
)
