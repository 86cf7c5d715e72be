/*
 * Simulates a player engine entirely in memory: every command rewrites one PlayerState held in a
 * MutableStateFlow and exposed read-only as state. Commands that may change isPlaying call
 * syncTicker afterwards, so a ticker coroutine runs only while playing. The ticker adds tickMs to
 * positionMs each period and, at the end of a track, either restarts it (repeat One) or calls
 * next. fadeOutAndPause schedules a delayed pause on the same scope, and togglePlayPause cancels
 * it through cancelFade.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.model.PlayerState
import app.talnoto.core.model.RepeatMode
import app.talnoto.core.model.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Implementazione fittizia del motore: gestisce coda, cursore,
 * riproduzione/pausa ed emette tick della posizione.
 *
 * Niente audio reale: lo stato vive in memoria e "avanza" ogni [tickMs].
 */
class FakePlaybackRepository(
    private val scope: CoroutineScope,
    initialQueue: List<Track> = emptyList(),
    private val tickMs: Long = 1_000L,
) : PlaybackRepository {

    /**
     * currentIndex -1 means "no current track". A non-empty initial queue starts at index 0, and
     * no ticker is started at construction.
     */
    private val _state = MutableStateFlow(
        PlayerState(
            queue = initialQueue,
            currentIndex = if (initialQueue.isEmpty()) -1 else 0,
        ),
    )
    override val state: StateFlow<PlayerState> = _state.asStateFlow()

    /** Job del ticker di riproduzione; presente solo mentre isPlaying. */
    private var ticker: Job? = null

    /** Job del fade-out in corso; non nullo quando una sfumatura è attiva. */
    private var fadeJob: Job? = null

    override fun playQueue(tracks: List<Track>, startIndex: Int, shuffle: Boolean) {
        // An empty list is accepted with any startIndex. Otherwise an out-of-range index throws
        // IllegalArgumentException: with 3 tracks, startIndex 3 fails.
        require(tracks.isEmpty() || startIndex in tracks.indices) {
            "startIndex fuori dalla coda"
        }
        // Shuffle is OR-ed, so passing false never turns off an active shuffle; only toggleShuffle
        // can. The list itself is never reordered here.
        _state.update {
            it.copy(
                queue = tracks,
                currentIndex = if (tracks.isEmpty()) -1 else startIndex,
                isPlaying = tracks.isNotEmpty(),
                positionMs = 0,
                shuffle = it.shuffle || shuffle,
            )
        }
        // Restarts the ticker even if playback was already running, so tick timing begins again
        // from position 0.
        syncTicker()
    }

    override fun playNext(track: Track) {
        _state.update {
            // Inserts right after the current track. With currentIndex -1, insertAt is 0; with 3
            // tracks and current 1, insertAt is 2. isPlaying is unchanged, so there is no
            // syncTicker call.
            val insertAt = (it.currentIndex + 1).coerceIn(0, it.queue.size)
            val newQueue = it.queue.toMutableList().apply { add(insertAt, track) }
            it.copy(
                queue = newQueue,
                // Se non c'era nulla "corrente", il track appena inserito lo diventa.
                currentIndex = if (it.currentIndex < 0) 0 else it.currentIndex,
            )
        }
    }

    override fun addToQueue(track: Track) {
        _state.update {
            it.copy(
                queue = it.queue + track,
                currentIndex = if (it.currentIndex < 0) 0 else it.currentIndex,
            )
        }
    }

    override fun removeFromQueue(index: Int) {
        _state.update { s ->
            if (index !in s.queue.indices) return@update s
            val newQueue = s.queue.filterIndexed { i, _ -> i != index }
            val newIndex = when {
                newQueue.isEmpty() -> -1
                index < s.currentIndex -> s.currentIndex - 1
                // Removing the current track leaves the cursor on the track that slid into its
                // slot, or on the new last track. With 3 tracks, current 2, removing 2 gives
                // current 1. positionMs is not reset.
                index == s.currentIndex -> s.currentIndex.coerceAtMost(newQueue.lastIndex)
                else -> s.currentIndex
            }
            s.copy(queue = newQueue, currentIndex = newIndex)
        }
    }

    override fun moveInQueue(from: Int, to: Int) {
        _state.update { s ->
            if (from !in s.queue.indices || to !in s.queue.indices) return@update s
            // The item is removed first, then inserted into the shortened list, so it ends at
            // index to. Moving 0→2 in [A,B,C,D] gives [B,C,A,D].
            val newQueue = s.queue.toMutableList().apply { add(to, removeAt(from)) }
            // Il cursore deve “seguire” il brano corrente se la riga lo tocca.
            val newIndex = when {
                s.currentIndex == from -> to
                from < s.currentIndex && s.currentIndex <= to -> s.currentIndex - 1
                to <= s.currentIndex && s.currentIndex < from -> s.currentIndex + 1
                else -> s.currentIndex
            }
            s.copy(queue = newQueue, currentIndex = newIndex)
        }
    }

    override fun clearQueue() {
        // Keeps only shuffle and repeat. syncTicker then stops or keeps the ticker according to
        // the reset isPlaying.
        _state.update { PlayerState(shuffle = it.shuffle, repeat = it.repeat) }
        syncTicker()
    }

    override fun togglePlayPause() {
        if (_state.value.current == null) return
        // A manual toggle aborts any pending fade, so its delayed pause cannot fire later.
        cancelFade()
        _state.update { it.copy(isPlaying = !it.isPlaying) }
        syncTicker()
    }

    override fun next() {
        val s = _state.value
        if (s.queue.isEmpty()) return
        // At the last track, repeat All wraps to 0 without touching isPlaying, and the ticker
        // keeps running. Off and One both stop at position 0 with the cursor left on the last
        // track.
        if (s.currentIndex >= s.queue.lastIndex) {
            when (s.repeat) {
                RepeatMode.All -> {
                    moveTo(0)
                    return
                }
                else -> _state.update { it.copy(isPlaying = false, positionMs = 0) }
            }
            syncTicker()
            return
        }
        moveTo(s.currentIndex + 1)
    }

    override fun previous() {
        val s = _state.value
        if (s.queue.isEmpty()) return
        // At 4000 ms on index 2 the track restarts; at 2000 ms it moves to index 1. On index 0 it
        // always restarts.
        if (s.positionMs > 3_000 || s.currentIndex == 0) {
            // >3s: ricomincia il brano. Altrimenti: brano precedente.
            _state.update { it.copy(positionMs = 0) }
        } else {
            moveTo(s.currentIndex - 1)
        }
    }

    override fun seekTo(positionMs: Long) {
        // Ignored when there is no current track. Seeking 500000 on a 180000 ms track clamps to
        // 180000.
        val durationMs = _state.value.current?.durationMs ?: return
        _state.update { it.copy(positionMs = positionMs.coerceIn(0, durationMs)) }
    }

    override fun skipTo(index: Int) {
        // Out-of-range indexes are ignored. isPlaying and the ticker are untouched.
        if (index !in 0 until _state.value.queue.size) return
        moveTo(index)
    }

    override fun toggleShuffle() {
        _state.update { it.copy(shuffle = !it.shuffle) }
    }

    override fun cycleRepeat() {
        _state.update {
            it.copy(
                repeat = when (it.repeat) {
                    RepeatMode.Off -> RepeatMode.All
                    RepeatMode.All -> RepeatMode.One
                    RepeatMode.One -> RepeatMode.Off
                },
            )
        }
    }

    override fun fadeOutAndPause(durationMs: Long) {
        if (!_state.value.isPlaying) return

        // Un secondo tap mentre sfuma = no-op: niente cancel, niente cancelFade.
        val isAlreadyFading = fadeJob?.isActive == true
        // A second call does not restart the timer. Position keeps advancing while the fade runs.
        if (isAlreadyFading) return

        // Accendi SUBITO l'indicatore — l'utente deve vedere il feedback.
        _state.update { it.copy(isFading = true) }

        // After durationMs this pauses, clears isFading, and stops the ticker.
        fadeJob = scope.launch {
            delay(durationMs)
            _state.update { it.copy(isPlaying = false, isFading = false) }
            syncTicker()
        }
    }

    override fun cancelFade() {
        // Also clears isFading when no fade was running.
        fadeJob?.cancel()
        fadeJob = null
        _state.update { it.copy(isFading = false) }
    }

    /** Sposta il cursore e riparte dall'inizio del nuovo brano. */
    private fun moveTo(index: Int) {
        // Does not touch isPlaying or the ticker; a running ticker continues from 0 on its next
        // tick.
        _state.update { it.copy(currentIndex = index, positionMs = 0) }
    }

    /**
     * Avvia il ticker di riproduzione se e solo se c'è un brano in
     * riproduzione, altrimenti lo ferma. Cooperativo: il loop usa delay,
     * quindi ogni cancel/cambio di stato si propaga senza pattern
     * booleano "running".
     */
    private fun syncTicker() {
        // Cancelling first ensures at most one ticker loop exists.
        ticker?.cancel()
        ticker = null
        if (!_state.value.isPlaying) return

        ticker = scope.launch {
            while (true) {
                delay(tickMs)
                val snap = _state.value
                // The loop ends when there is no current track.
                val track = snap.current ?: break
                // With tickMs 1000, position 179000 and duration 180000, nextPos 180000 is not
                // below the duration, so the track ends.
                val nextPos = snap.positionMs + tickMs
                when {
                    nextPos < track.durationMs ->
                        _state.update { it.copy(positionMs = nextPos) }
                    snap.repeat == RepeatMode.One ->
                        _state.update { it.copy(positionMs = 0) }
                    else -> {
                        // At the end of the queue, next() calls syncTicker, which cancels this
                        // very coroutine; the check also ends the loop.
                        next()
                        if (!_state.value.isPlaying) break
                    }
                }
            }
        }
    }
}
