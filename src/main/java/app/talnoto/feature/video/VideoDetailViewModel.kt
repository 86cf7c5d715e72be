/*
 * Turns one video's repository flow into a detail screen state, with a resume position and a
 * capability assessment, plus a credits list. Both flows are held in viewModelScope. The play and
 * toggleWatched actions read the latest state snapshot, so they do nothing until a non-null item
 * has arrived.
 */
package app.talnoto.feature.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.data.video.VideoCapabilities
import app.talnoto.core.data.video.VideoMatchRepository
import app.talnoto.core.data.video.VideoPlaybackRepository
import app.talnoto.core.data.video.VideoProgressStore
import app.talnoto.core.data.video.VideoRepository
import app.talnoto.core.model.VideoItem
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** VideoDetailViewModel — backs the detail screen for one video. */
class VideoDetailViewModel(
    id: String,
    video: VideoRepository,
    private val progress: VideoProgressStore,
    private val capabilities: VideoCapabilities,
    private val playback: VideoPlaybackRepository,
    matches: VideoMatchRepository? = null,
) : ViewModel() {

    /**
     * With no match repository, a single empty list is emitted, so credits stays empty.
     */
    val credits: StateFlow<List<MediaCredit>> =
        (matches?.videoCredits(id) ?: flowOf(emptyList()))
            .stateIn(viewModelScope, uiSharing, emptyList())

    /**
     * The default VideoDetailUiState() is shown until the first emission, and every emission sets
     * isLoading to false. A null item gives resumeMs 0 and a null assessment.
     */
    val uiState: StateFlow<VideoDetailUiState> =
        video.video(id)
            .map { item: VideoItem? ->
                VideoDetailUiState(
                    item = item,
                    resumeMs = item?.let(::resumeMs) ?: 0L,
                    assessment = item?.let { capabilities.assess(it) },
                    isLoading = false,
                )
            }
            .stateIn(viewModelScope, uiSharing, VideoDetailUiState())

    /** Hand the title to the player, resuming from the saved position unless told to start over. */
    fun play(fromStart: Boolean = false) {
        val current = uiState.value
        val item = current.item ?: return
        // When fromStart is true, playback starts at 0. Otherwise a saved resumeMs of 90000 opens
        // the player at 90 seconds.
        playback.open(item, startPositionMs = if (fromStart) 0L else current.resumeMs)
    }

    /** Mark the title watched (or unwatched). */
    fun toggleWatched() {
        // Without a loaded item there is nothing to mark, so the call returns silently.
        val item = uiState.value.item ?: return
        viewModelScope.launch {
            // The new value is the inverse of the watched flag in the snapshot read before the
            // launch.
            progress.setWatched(item.id, watched = !item.userData.watched)
        }
    }
}
