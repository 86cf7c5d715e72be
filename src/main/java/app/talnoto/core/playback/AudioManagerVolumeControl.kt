/*
 * Reads and sets the system music-stream volume. The platform pushes no change events here, so the
 * flow rereads level and max every pollMs, 250 ms by default. distinctUntilChanged drops repeated
 * readings, so collectors see only changes. setLevel clamps its input to the stream's current
 * maximum.
 */
package app.talnoto.core.playback

import android.content.Context
import android.media.AudioManager

import app.talnoto.core.data.VolumeControl
import app.talnoto.core.model.MusicVolume

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow

/** Volume di sistema ([AudioManager.STREAM_MUSIC]) via [AudioManager], osservato con un poll leggero. */
class AudioManagerVolumeControl(
    context: Context,
    private val pollMs: Long = POLL_MS,
) : VolumeControl {

    private val audio = context.applicationContext.getSystemService(AudioManager::class.java)!!

    override val volume: Flow<MusicVolume> = flow {
        // The loop runs until the collector is cancelled, and delay is where cancellation takes
        // effect.
        while (true) {
            emit(read())
            delay(pollMs)
        }
    }.distinctUntilChanged()

    override fun setLevel(level: Int) {
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // With a maximum of 15, a level of 20 becomes 15 and -3 becomes 0. Flags 0 means no volume
        // UI is shown.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, level.coerceIn(0, max), 0)
    }

    private fun read() = MusicVolume(
        level = audio.getStreamVolume(AudioManager.STREAM_MUSIC),
        max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
    )

    private companion object {
        const val POLL_MS = 250L
    }
}
