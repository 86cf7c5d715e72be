package app.talnoto.core.playback

import android.content.ComponentName
import android.content.Context
import android.os.SystemClock

import androidx.core.content.ContextCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.extractor.metadata.icy.IcyInfo
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken

import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.cloud.isCloud
import app.talnoto.core.model.FadeOut
import app.talnoto.core.model.PlayerState
import app.talnoto.core.model.RepeatMode
import app.talnoto.core.model.Track

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Bridges the UI to the playback service through a MediaController bound over a SessionToken
 * for [PlaybackService].
 *
 * It also holds the full [Track] metadata for the queue (a track-id cache seeded by the queue
 * commands and filled from the library) and publishes the combined [PlayerState].
 */
class PlaybackRepositoryImpl(
    context: Context,
    private val scope: CoroutineScope,
    private val library: LibraryRepository,
) : PlaybackRepository {

    private val appContext = context.applicationContext

    // ---- Observable state.
    private val _state = MutableStateFlow(PlayerState())
    override val state: StateFlow<PlayerState> = _state.asStateFlow()

    // ---- Service binding.
    private var controller: MediaController? = null
    private var connecting = false
    private val pending = ArrayDeque<(MediaController) -> Unit>()

    private var tickerJob: Job? = null
    private var resolveJob: Job? = null
    private var currentWatchJob: Job? = null

    private var watchedId: String? = null
    private var idsKey: List<String> = emptyList()

    /** Full Track metadata by media id, seeded by the queue commands and filled from the library. */
    private val trackCache = HashMap<String, Track>()

    /** Connects to the playback service unless already connected or connecting. */
    fun connect() {
        if (controller != null || connecting) return
        connecting = true
        val token = SessionToken(appContext, ComponentName(appContext, PlaybackService::class.java))
        val future = MediaController.Builder(appContext, token).buildAsync()
        future.addListener({
            connecting = false
            // A failed or cancelled build leaves the controller null; connecting is already
            // cleared, so the next command calls connect() again and its queued actions stay
            // pending until then.
            val c = runCatching { future.get() }.getOrNull() ?: return@addListener
            controller = c
            // Fresh session: start at full volume.
            c.volume = 1f
            c.addListener(PlayerListener())
            // Run actions queued before the controller existed.
            while (pending.isNotEmpty()) pending.removeFirst()(c)
            publish()
            restartTicker(c.isPlaying)
        }, ContextCompat.getMainExecutor(appContext))
    }

    fun disconnect() {
        // The state flow keeps the last published state.
        tickerJob?.cancel()
        controller?.release()
        controller = null
        // Reset so the next controller's first publish resolves the queue and watches the
        // current item again.
        idsKey = emptyList()
        watchedId = null
        currentWatchJob?.cancel()
    }

    private fun withController(block: (MediaController) -> Unit) {
        // With no controller yet, the action runs later on the main executor once the connection
        // completes.
        controller?.let(block) ?: run {
            pending.addLast(block)
            connect()
        }
    }

    // ---- Commands ----

    override fun playQueue(tracks: List<Track>, startIndex: Int, shuffle: Boolean) = withController { c ->
        if (tracks.isEmpty()) return@withController
        stopFade(c)
        tracks.forEach { trackCache[it.id] = it }
        lastError = null
        // Activate shuffle first and then decide the start track: a shuffled queue started at
        // index 0 opens on a random track, an explicit start index is kept.
        if (shuffle) c.shuffleModeEnabled = true
        // startItemIndex is a queue index. With shuffle and startIndex 0, five tracks give a random
        // index from 0 to 4; any other startIndex is kept as given.
        val startItemIndex = if (shuffle && startIndex == 0) tracks.indices.random() else startIndex
        // Clamps an out-of-range start, e.g. startIndex 7 with five tracks starts at index 4.
        c.setMediaItems(tracks.map(MediaItems::fromTrack), startItemIndex.coerceIn(0, tracks.lastIndex), 0L)
        c.prepare()
        c.play()
    }

    override fun playNext(track: Track) = withController { c ->
        trackCache[track.id] = track
        // An empty queue needs its own prepare, since nothing has been prepared yet.
        if (c.mediaItemCount == 0) {
            c.setMediaItem(MediaItems.fromTrack(track))
            c.prepare()
        } else {
            c.addMediaItem(c.currentMediaItemIndex + 1, MediaItems.fromTrack(track))
        }
    }

    override fun addToQueue(track: Track) = withController { c ->
        trackCache[track.id] = track
        c.addMediaItem(MediaItems.fromTrack(track))
        // A count of 1 after the add means the queue was empty, so this first item has to be
        // prepared.
        if (c.mediaItemCount == 1) c.prepare()
    }

    override fun removeFromQueue(index: Int) = withController { c ->
        if (index in 0 until c.mediaItemCount) c.removeMediaItem(index)
    }

    override fun moveInQueue(from: Int, to: Int) = withController { c ->
        if (from in 0 until c.mediaItemCount && to in 0 until c.mediaItemCount && from != to) {
            c.moveMediaItem(from, to)
        }
    }

    override fun clearQueue() = withController { c ->
        stopFade(c)
        c.stop()
        c.clearMediaItems()
    }

    override fun togglePlayPause() = withController { c ->
        if (c.mediaItemCount == 0) return@withController
        // During a pause fade-out, cancel it and pause right away.
        if (fadeJob?.isActive == true) {
            stopFade(c)
            c.pause()
            return@withController
        }
        // playWhenReady can stay true after the queue ends or an error; those states count as
        // stopped, so this press plays instead of pausing.
        if (c.playWhenReady && c.playbackState != Player.STATE_ENDED && c.playbackState != Player.STATE_IDLE) {
            c.pause()
        } else {
            if (c.playbackState == Player.STATE_IDLE) { // e.g. after an error
                lastError = null
                c.prepare()
            }
            c.play()
        }
    }

    override fun next() = withController { stopFade(it); it.seekToNextMediaItem() }

    override fun previous() = withController { stopFade(it); it.seekToPrevious() }

    override fun seekTo(positionMs: Long) = withController { it.seekTo(positionMs.coerceAtLeast(0L)) }

    override fun skipTo(index: Int) = withController { c ->
        if (index in 0 until c.mediaItemCount) {
            stopFade(c)
            c.seekToDefaultPosition(index)
        }
    }

    override fun toggleShuffle() = withController { it.shuffleModeEnabled = !it.shuffleModeEnabled }

    override fun cycleRepeat() = withController { c ->
        c.repeatMode = when (c.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
    }

    /** The running pause fade-out, or null. */
    private var fadeJob: Job? = null

    override fun fadeOutAndPause(durationMs: Long) = withController { c ->
        if (fadeJob?.isActive == true || !c.playWhenReady || c.mediaItemCount == 0) return@withController
        val duration = c.duration
        // Unknown or non-positive duration passes null as the remaining time. A null effective
        // duration cancels the fade entirely.
        val remaining = if (duration == C.TIME_UNSET || duration <= 0) null else duration - c.currentPosition
        val effective = FadeOut.effectiveDuration(durationMs, remaining) ?: return@withController
        fadeJob = scope.launch {
            // Kept so the finally block can tell whether this job is still the registered fade.
            val me = coroutineContext[Job]
            val start = SystemClock.elapsedRealtime()
            try {
                while (true) {
                    // Elapsed time comes from the clock rather than from counting steps, so late
                    // wakeups don't stretch the fade beyond effective.
                    val elapsed = SystemClock.elapsedRealtime() - start
                    if (elapsed >= effective) break
                    c.volume = FadeOut.gain(elapsed, effective)
                    delay(FADE_STEP_MS)
                }
                // Reached only when the ramp completes; a cancelled fade ends inside delay() and
                // skips the pause.
                c.pause()
            } finally {
                // Only the job still registered as the current fade resets the volume and
                // the state; otherwise a newer fade or stopFade() has taken over.
                if (fadeJob === me) {
                    c.volume = 1f
                    fadeJob = null
                    publish()
                }
            }
        }
        // Publishes at once so isFading turns true without waiting for a player event.
        publish()
    }

    override fun cancelFade() = withController { c -> stopFade(c) }

    private fun stopFade(c: MediaController) {
        fadeJob?.cancel()
        // Cleared before the cancelled job's finally runs, so that job skips its own reset and
        // this method resets the volume and publishes instead.
        fadeJob = null
        c.volume = 1f
        // Publish right away so the fading flag clears even if no player event follows.
        publish()
    }

    // ---- State assembly ----

    private var lastError: String? = null
    private var icyTitle: String? = null

    /** Republishes the state periodically while playing, so the position advances. */
    private fun restartTicker(playing: Boolean) {
        tickerJob?.cancel()
        if (!playing) return
        tickerJob = scope.launch {
            while (true) {
                delay(POSITION_TICK_MS)
                publish()
            }
        }
    }

    private fun publish() {
        val c = controller ?: return
        val items = (0 until c.mediaItemCount).map(c::getMediaItemAt)
        val ids = items.map { it.mediaId }
        // The queue is re-resolved only when its ids change, not on every ticker publish.
        if (ids != idsKey) {
            idsKey = ids
            resolveQueue(ids)
        }
        watchCurrent(c.currentMediaItem?.mediaId)

        // A cloud track without a known length takes the player's duration while it is the
        // current item. View state only.
        val playerDurationMs = c.duration.takeIf { it != C.TIME_UNSET && it > 0 }
        val rawQueue = items.mapIndexed { i, item ->
            val fallback = trackCache[item.mediaId]
                ?: MediaItems.placeholderTrack(item)
            // Only the current item takes the player's duration, and the copy never goes into
            // trackCache.
            if (i == c.currentMediaItemIndex &&
                fallback.durationMs <= 0L && playerDurationMs != null &&
                fallback.isCloud()
            ) fallback.copy(durationMs = playerDurationMs) else fallback
        }

        _state.value = PlayerState(
            queue = rawQueue,
            currentIndex = if (items.isEmpty()) -1 else c.currentMediaItemIndex,
            isPlaying = c.playWhenReady &&
                    (c.playbackState == Player.STATE_READY || c.playbackState == Player.STATE_BUFFERING),
            positionMs = c.currentPosition.coerceAtLeast(0L),
            shuffle = c.shuffleModeEnabled,
            repeat = when (c.repeatMode) {
                Player.REPEAT_MODE_ONE -> RepeatMode.One
                Player.REPEAT_MODE_ALL -> RepeatMode.All
                else -> RepeatMode.Off
            },
            isBuffering = c.playbackState == Player.STATE_BUFFERING,
            error = lastError,
            icyTitle = icyTitle,
            isFading = fadeJob?.isActive == true,
        )
    }

    /** Loads library rows for queue items that are not in the cache yet. */
    private fun resolveQueue(ids: List<String>) {
        // A newer id list replaces any load still running. If nothing is missing, the old load is
        // still cancelled and nothing new starts.
        resolveJob?.cancel()
        val missing = ids.filterNot(trackCache::containsKey)
        if (missing.isEmpty()) return
        resolveJob = scope.launch {
            library.tracksByIds(missing).forEach { trackCache[it.id] = it }
            publish()
        }
    }

    /**
     * Follows the library row of the current item, so changes to it are cached and published
     * while it plays.
     */
    private fun watchCurrent(id: String?) {
        // Called on every publish, including the ones this collector triggers; the guard keeps the
        // watch from restarting each time.
        if (id == watchedId) return
        watchedId = id
        currentWatchJob?.cancel()
        if (id == null) return
        currentWatchJob = scope.launch {
            library.track(id).collect { row ->
                if (row != null && trackCache[id] != row) {
                    trackCache[id] = row
                    publish()
                }
            }
        }
    }

    private inner class PlayerListener : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            // A new track starts with a clean error slate / a retuned station with a clean title.
            if (events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION)) {
                // Cleared before the publish below, so the new item never shows the previous error
                // or title.
                lastError = null
                icyTitle = null
            }
            publish()
            // The ticker follows player.isPlaying and restarts only when play state changes; any
            // other event only publishes once.
            if (events.contains(Player.EVENT_IS_PLAYING_CHANGED) ||
                events.contains(Player.EVENT_PLAY_WHEN_READY_CHANGED)
            ) restartTicker(player.isPlaying)
        }

        override fun onPlayerError(error: PlaybackException) {
            lastError = error.errorCodeName
            publish()
        }

        override fun onMetadata(metadata: Metadata) {
            for (i in 0 until metadata.length()) {
                val title = (metadata[i] as? IcyInfo)?.title?.trim()
                // Blank titles and repeats of the current title are ignored, so identical stream
                // metadata causes no publish.
                if (!title.isNullOrEmpty() && title != icyTitle) {
                    icyTitle = title
                    publish()
                }
            }
        }
    }

    private companion object {
        const val POSITION_TICK_MS = 500L
        const val FADE_STEP_MS = 50L
    }
}
