package app.talnoto.core.data.video

import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoPlayerState

import kotlinx.coroutines.flow.StateFlow

/** Playback rail for a single video: open, transport controls and the observable player state. */
interface VideoPlaybackRepository {

    /** The current player state. */
    val state: StateFlow<VideoPlayerState>

    /** Open [item] and start at [startPositionMs] (defaults to the beginning). */
    fun open(item: VideoItem, startPositionMs: Long = 0L)

    fun togglePlayPause()

    fun pause()

    /** Seek relative to the current position. */
    fun seekBy(deltaMs: Long)

    /** Seek to an absolute position. */
    fun seekTo(positionMs: Long)

    fun close()
}
