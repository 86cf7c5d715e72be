/*
 * Declares playback and queue control. playQueue starts a queue and the other calls act on it
 * without suspending. state exposes the current PlayerState as a StateFlow that always holds a
 * value.
 */
package app.talnoto.core.data

import app.talnoto.core.model.FadeOut
import app.talnoto.core.model.PlayerState
import app.talnoto.core.model.Track

import kotlinx.coroutines.flow.StateFlow

/** Playback + queue control. */
interface PlaybackRepository {

    /**
     * startIndex picks the first track; by default playback starts at the first track unshuffled.
     */
    fun playQueue(tracks: List<Track>, startIndex: Int = 0, shuffle: Boolean = false)

    val state: StateFlow<PlayerState>

    fun togglePlayPause()

    fun next()

    fun previous()

    fun seekTo(positionMs: Long)

    fun skipTo(index: Int)

    fun playNext(track: Track)

    fun addToQueue(track: Track)

    fun removeFromQueue(index: Int)

    fun moveInQueue(from: Int, to: Int)

    fun clearQueue()

    fun toggleShuffle()

    fun cycleRepeat()

    /** Fades the playing track out over [durationMs], then pauses. */
    fun fadeOutAndPause(durationMs: Long = FadeOut.DEFAULT_MS)

    /** Cancels a running fade. */
    fun cancelFade()
}
