package app.talnoto.feature.video

import app.talnoto.core.data.video.PlaybackAssessment
import app.talnoto.core.model.VideoItem

/**
 * The defaults are the loading state: no item, no verdict, and a start at 0L.
 */
data class VideoDetailUiState(
    val item: VideoItem? = null,
    /** Stored resume position in ms; `0L` = start from the beginning. */
    val resumeMs: Long = 0L,
    /** The playback capability verdict for [item]; null until the item has loaded. */
    val assessment: PlaybackAssessment? = null,
    val isLoading: Boolean = true,
)
