/*
 * Forwards each transport action unchanged to the playback repository and republishes its state
 * flow, so this ViewModel keeps no playback state of its own.
 */
package app.talnoto.feature.video

import androidx.lifecycle.ViewModel

import app.talnoto.core.data.video.VideoPlaybackRepository
import app.talnoto.core.model.VideoPlayerState

import kotlinx.coroutines.flow.StateFlow

/**
 * Thin wrapper over [VideoPlaybackRepository] giving the player screen a transport-controls
 * API.
 */
class VideoPlayerViewModel(
    private val playback: VideoPlaybackRepository,
) : ViewModel() {
    /**
     * Shares the repository's flow instance rather than mirroring it into a new one.
     */
    val state: StateFlow<VideoPlayerState> = playback.state

    fun togglePlayPause() = playback.togglePlayPause()

    fun pause() = playback.pause()

    fun seekTo(positionMs: Long) = playback.seekTo(positionMs)

    fun seekBy(deltaMs: Long) = playback.seekBy(deltaMs)

    fun close() = playback.close()
}
