/*
 * Owns one ExoPlayer per opened video, publishes a snapshot of its playback into a StateFlow, and
 * turns viewing into progress decisions through VideoProgressRules. open first closes any previous
 * player, resets the session counters, then builds, prepares and starts the new player and
 * launches a ticker. The ticker republishes state every 500 ms and writes a checkpoint every 5 s
 * while playing. The inner Listener feeds play/pause changes into a wall-clock watch-time counter,
 * and playback end or close makes one final decision. After that, the finalized flag blocks
 * further writes until a new open or a restart of an ended clip.
 */
package app.talnoto.core.playback

import android.content.Context

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

import app.talnoto.core.common.Clock
import app.talnoto.core.data.video.VideoPlaybackRepository
import app.talnoto.core.data.video.VideoProgressRules
import app.talnoto.core.data.video.VideoProgressStore
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoPlayerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * In-process owner of the single [ExoPlayer] video instance. The
 * watch-progress policy is the [VideoProgressRules] machine.
 *
 * Current-item state is published as [state] for any UI surface to observe.
 * Handlers are attached before media is prepared.
 * Position is published on a 500ms ticker; durable progress is
 * checkpointed every 5s while playing and finalized once on end/close.
 */
class VideoPlayerHost(
    private val context: Context,
    private val scope: CoroutineScope,
    private val progress: VideoProgressStore,
    private val clock: Clock = Clock.System,
    private val beforePlay: () -> Unit = {},
) : VideoPlaybackRepository {

    // publish replaces the whole value each time, carrying over only the error field from the
    // previous snapshot.
    private val _state = MutableStateFlow(VideoPlayerState())
    override val state: StateFlow<VideoPlayerState> = _state.asStateFlow()

    // Null whenever nothing is open; seek, pause, publish, persist and close all return early on
    // null.
    private val _player = MutableStateFlow<ExoPlayer?>(null)
    /** Renderer handle for the current video. */
    val player: StateFlow<ExoPlayer?> = _player.asStateFlow()

    private var ticker: Job? = null
    private var item: VideoItem? = null
    // Wall-clock time spent playing, not media distance: playing from 1000 to 4000 ms on the clock
    // adds 3000 even if the user seeked meanwhile.
    private var watchedMs = 0L
    // Clock time when the current playing interval began; null while not playing.
    private var playingSinceMs: Long? = null
    // Set to the open time in open, so the first checkpoint comes about 5 s after opening.
    private var lastCheckpointMs = 0L
    // Set once a final decision is made; persist does nothing while it is true.
    private var finalized = false

    override fun open(item: VideoItem, startPositionMs: Long) {
        // Finalizes and releases the previous session while item and _player still describe it;
        // doing this after the reset would lose that session's progress.
        close()
        beforePlay()
        this.item = item
        watchedMs = 0L
        playingSinceMs = null
        finalized = false
        lastCheckpointMs = clock.nowMs()

        // Movie content with audio focus handling; pauses when audio
        // becomes noisy (e.g. headset unplugged).
        val exo = ExoPlayer.Builder(context)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(),
                /* handleAudioFocus = */ true,
            )
            .setHandleAudioBecomingNoisy(true)
            .build().also { exo ->
                // Listener is attached before media is set and prepared.
                exo.addListener(Listener())
                exo.setMediaItem(
                    MediaItem.Builder().setUri(item.uri).setMediaId(item.id).build(),
                )
                exo.prepare()
                // Resume from a saved position.
                if (startPositionMs > 0L) exo.seekTo(startPositionMs)
                exo.playWhenReady = true
            }
        _player.value = exo
        // Initial snapshot until the first publish; the position is clamped at zero and the
        // duration comes from the item.
        _state.value = VideoPlayerState(
            item = item,
            positionMs = startPositionMs.coerceAtLeast(0L),
            durationMs = item.durationMs,
            isPreparing = true,
        )
        startTicker()
    }

    override fun togglePlayPause() {
        val exo = _player.value ?: return
        when {
            // Ended clip: restart the same item from the beginning as a
            // fresh session.
            exo.playbackState == Player.STATE_ENDED -> {
                // Resetting finalized and watchedMs lets the next end produce a fresh final
                // decision instead of being swallowed.
                exo.seekTo(0L)
                finalized = false
                watchedMs = 0L
                exo.play()
            }
            // Uses playWhenReady rather than isPlaying, so a buffering player is paused instead of
            // being told to play.
            exo.playWhenReady -> exo.pause()
            else -> exo.play()
        }
    }

    override fun pause() {
        _player.value?.takeIf { it.playWhenReady }?.pause()
    }

    override fun seekTo(positionMs: Long) {
        // Only the lower bound is clamped here; publishing right away shows the new position
        // without waiting for the next tick.
        _player.value?.seekTo(positionMs.coerceAtLeast(0L))
        publish()
    }

    override fun seekBy(deltaMs: Long) {
        val exo = _player.value ?: return
        // With an unknown duration only the lower bound applies: position 3000 with delta -10000
        // seeks to 0.
        val duration = exo.duration.takeIf { it != C.TIME_UNSET } ?: Long.MAX_VALUE
        exo.seekTo((exo.currentPosition + deltaMs).coerceIn(0L, duration))
        publish()
    }

    override fun close() {
        val exo = _player.value ?: return
        // The ticker stops first so it cannot checkpoint during teardown; the open interval is
        // closed and a final decision made while the player can still report its position.
        ticker?.cancel()
        accumulateWatched(isPlaying = false)
        persist(completed = false, finalOnly = true)
        _player.value = null
        item = null
        exo.release()
        _state.value = VideoPlayerState()
    }

    // Example: since = 1000, now = 4000, isPlaying false adds 3000 and clears the interval; a
    // repeated true keeps the original start.
    private fun accumulateWatched(isPlaying: Boolean) {
        val now = clock.nowMs()
        val since = playingSinceMs
        if (isPlaying) {
            if (since == null) playingSinceMs = now
        } else {
            if (since != null) {
                watchedMs += (now - since)
                playingSinceMs = null
            }
        }
    }

    /** Apply accumulated watch time + current position through
     *  [VideoProgressRules]; once finalized (on end/close) further calls
     *  are no-ops. Does nothing without a live player. */
    private fun persist(completed: Boolean, finalOnly: Boolean) {
        val media = item ?: return
        val exo = _player.value ?: return
        if (finalized) return
        // Prefers the player's known positive duration, otherwise the item's stored one.
        val duration = exo.duration.takeIf { it != C.TIME_UNSET && it > 0L }
            ?: media.durationMs
        val pos = exo.currentPosition
        // Either end of playback or close produces the single final decision that includes watched
        // time and the completed flag.
        val decision = if (finalOnly || completed) {
            finalized = true
            VideoProgressRules.decide(
                VideoProgressRules.Session(
                    pos,
                    duration,
                    watchedMs,
                    completed,
                ),
            )
        } else {
            // Intermediate checkpoints use only position and duration.
            VideoProgressRules.checkpoint(pos, duration)
        }
        // The write runs asynchronously; media was captured above, so clearing item in close does
        // not affect it.
        scope.launch { progress.applySession(media.id, decision, duration) }
    }

    private fun startTicker() {
        ticker?.cancel()
        ticker = scope.launch {
            while (true) {
                delay(TICK_MS)
                publish()
                _player.value?.takeIf { it.isPlaying }?.let {
                    // Example: last checkpoint at 10000, now 15200 gives 5200 ≥ 5000, so a
                    // checkpoint is written and the mark moves to now.
                    if (clock.nowMs() - lastCheckpointMs >= CHECKPOINT_MS) {
                        lastCheckpointMs = clock.nowMs()
                        persist(completed = false, finalOnly = false)
                    }
                }
            }
        }
    }

    private fun publish() {
        val exo = _player.value ?: return
        val media = item ?: return
        val size = exo.videoSize
        _state.value = VideoPlayerState(
            item = media,
            isPlaying = exo.playWhenReady &&
                (exo.playbackState == Player.STATE_READY ||
                    exo.playbackState == Player.STATE_BUFFERING),
            positionMs = exo.currentPosition.coerceAtLeast(0L),
            durationMs = exo.duration.takeIf { it != C.TIME_UNSET && it > 0L }
                ?: media.durationMs,
            isPreparing = exo.playbackState == Player.STATE_BUFFERING,
            isEnded = exo.playbackState == Player.STATE_ENDED,
            error = _state.value.error,
            // Prefer the live renderer size; fall back to the item's probed
            // dimensions until the renderer reports one.
            width = size.width.takeIf { it > 0 } ?: (media.width ?: 0),
            height = size.height.takeIf { it > 0 } ?: (media.height ?: 0),
        )
    }

    private inner class Listener : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            accumulateWatched(isPlaying)
            publish()
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Closes the watch interval before the completed decision; the finalized flag then
            // makes the later close write nothing more.
            if (playbackState == Player.STATE_ENDED) {
                accumulateWatched(isPlaying = false)
                persist(completed = true, finalOnly = false)
            }
            publish()
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            publish()
        }

        override fun onPlayerError(error: PlaybackException) {
            // Only the error field changes; later publish calls keep it until open or close
            // replaces the snapshot.
            _state.value = _state.value.copy(error = error.errorCodeName)
        }
    }

    private companion object {
        const val TICK_MS = 500L
        const val CHECKPOINT_MS = 5_000L
    }
}
