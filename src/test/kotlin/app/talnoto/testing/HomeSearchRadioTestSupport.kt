package app.talnoto.testing

import android.content.Context
import app.talnoto.core.metadata.Endpoints
import app.talnoto.core.playback.PlaybackService
import app.talnoto.core.playback.runUntil
import app.talnoto.stubs.WavFile
import app.talnoto.stubs.bindSessionService
import java.io.Closeable
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * [StubbedApp] with its playback service bound as the system binds it, for tests that play
 * (with `@Config(shadows = [ClockedAudioTrack::class])`), with no Gemini key unless [aiConfigured]. Close it after
 * the test.
 */
class PlayingApp(private val folder: File, aiConfigured: Boolean = true) : Closeable {
    val started = StubbedApp(folder).apply {
        if (!aiConfigured) app.getSharedPreferences(Endpoints.PREFS, Context.MODE_PRIVATE).edit().remove(Endpoints.KEY_GEMINI_KEY).commit()
    }
    private val service = bindSessionService(started.app, PlaybackService::class.java)
    val graph get() = started.app.graph

    /** Writes 10-second WAVs of [titles] as one album, tagged as [artist]'s [album]. */
    fun album(artist: String, album: String, vararg titles: String) = titles.forEachIndexed { i, title ->
        WavFile.write(File(folder, "Music/$album/${i + 1} $title.wav"), title, artist, album, i + 1, 2020, "Ambient", 10_000)
    }

    fun scan() = runBlocking { graph.scanner.scan() }

    /** The tracks of the library's albums, in album and track order. */
    fun tracks() = runBlocking { graph.library.albums.first().flatMap { graph.library.albumTracks(it.id).first() } }

    override fun close() {
        graph.playback.disconnect()
        service.destroy()
        started.close()
        // A matching pass still running must not outlive its test.
        graph.scope.cancel()
    }
}

/** Collects this flow while the main looper runs until its value meets [cond]; returns that value. */
fun <T> StateFlow<T>.await(cond: (T) -> Boolean): T {
    val collecting = CoroutineScope(Dispatchers.Main.immediate).launch { collect {} }
    try {
        runUntil { cond(value) }
    } finally {
        collecting.cancel()
    }
    return value
}
