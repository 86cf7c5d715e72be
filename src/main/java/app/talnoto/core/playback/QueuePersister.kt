/*
 * Mirrors the live player's queue into a QueueStore. Once start() registers it as a listener, each
 * batch of queue, mode, play-state or position events restarts a short debounced save. While the
 * player is playing, a loop also saves every ten seconds. Both jobs run in the given scope, and
 * stop() cancels them and unregisters the listener.
 */
package app.talnoto.core.playback

import androidx.media3.common.Player
import app.talnoto.core.data.QueueStore
import app.talnoto.core.model.QueueSnapshot
import app.talnoto.core.model.RepeatMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps a [QueueStore] in sync with the live [Player]: snapshots on structural events (debounced)
 * and flushes the playback position periodically while playing.
 */
class QueuePersister(
    private val player: Player,
    private val store: QueueStore,
    private val scope: CoroutineScope,
) : Player.Listener {

    private var debounce: Job? = null
    private var ticker: Job? = null

    fun start() = player.addListener(this)

    fun stop() {
        player.removeListener(this)
        debounce?.cancel()
        ticker?.cancel()
    }

    /** Current player state as a snapshot, or null when the queue is empty. */
    fun snapshot(): QueueSnapshot? {
        val count = player.mediaItemCount
        if (count == 0) return null
        val ids = List(count) { player.getMediaItemAt(it).mediaId }
        // The index is clamped into 0..count-1, so a saved snapshot never points outside its id
        // list; for example, an index of -1 is saved as 0.
        return QueueSnapshot(
            trackIds = ids,
            currentIndex = player.currentMediaItemIndex.coerceIn(0, count - 1),
            positionMs = player.currentPosition.coerceAtLeast(0),
            shuffle = player.shuffleModeEnabled,
            repeat = player.repeatMode.toRepeatMode(),
        )
    }

    suspend fun flush() {
        snapshot()?.let { store.save(it) }
    }

    override fun onEvents(player: Player, events: Player.Events) {
        val queueChanged =
            events.containsAny(
                Player.EVENT_TIMELINE_CHANGED,
                Player.EVENT_MEDIA_ITEM_TRANSITION,
                Player.EVENT_SHUFFLE_MODE_ENABLED_CHANGED,
                Player.EVENT_REPEAT_MODE_CHANGED,
                Player.EVENT_IS_PLAYING_CHANGED,
                Player.EVENT_POSITION_DISCONTINUITY,
            )
        if (queueChanged) {
            // Cancelling the pending job first means a burst of events inside 400 ms produces a
            // single save, timed from the last event.
            debounce?.cancel()
            debounce = scope.launch {
                delay(DEBOUNCE_MS)
                flush()
            }
        }
        if (events.contains(Player.EVENT_IS_PLAYING_CHANGED)) {
            // Every isPlaying change cancels the old loop, so at most one runs and none runs while
            // paused. The paused position is still saved by the debounced flush above.
            ticker?.cancel()
            if (player.isPlaying) {
                ticker = scope.launch {
                    while (true) {
                        delay(POSITION_SAVE_INTERVAL_MS)
                        flush()
                    }
                }
            }
        }
    }

    /**
     * Any mode other than ONE or ALL maps to Off.
     */
    private fun Int.toRepeatMode(): RepeatMode =
        when (this) {
            Player.REPEAT_MODE_ONE -> RepeatMode.One
            Player.REPEAT_MODE_ALL -> RepeatMode.All
            else -> RepeatMode.Off
        }

    companion object {
        const val DEBOUNCE_MS = 400L
        const val POSITION_SAVE_INTERVAL_MS = 10_000L
    }
}
