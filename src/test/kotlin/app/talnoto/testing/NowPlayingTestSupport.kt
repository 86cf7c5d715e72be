package app.talnoto.testing

import app.talnoto.core.playback.PlaybackService
import app.talnoto.core.playback.runFor
import app.talnoto.core.model.Track
import app.talnoto.stubs.WavFile
import app.talnoto.stubs.bindSessionService
import java.io.Closeable
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * [StubbedApp] with the playback service bound as the system binds it and the graph's player
 * connected to it. Close it after the test.
 */
class PlayingApp(private val folder: File) : Closeable {
    val started = StubbedApp(folder)
    val graph get() = started.app.graph
    private val service = bindSessionService(started.app, PlaybackService::class.java)

    init {
        graph.playback.connect()
        runFor(10)
    }

    /** Scans an album of silent WAVs of [seconds] each, titled [titles], and returns its tracks in order. */
    fun album(vararg titles: String, seconds: Int = 5): List<Track> = runBlocking {
        titles.forEachIndexed { i, title ->
            WavFile.write(File(folder, "Music/Tones/${i + 1} $title.wav"), title, "Tester", "Tones", i + 1, 2001, "Test", seconds * 1000L)
        }
        graph.scanner.scan()
        graph.library.albumTracks(graph.library.albums.first { it.isNotEmpty() }.single().id).first()
    }

    override fun close() {
        graph.playback.disconnect()
        service.destroy()
        started.close()
    }
}
