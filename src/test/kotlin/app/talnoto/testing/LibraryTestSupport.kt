package app.talnoto.testing

import app.talnoto.core.model.Album
import app.talnoto.core.model.Track
import app.talnoto.feature.library.LibraryViewModel
import app.talnoto.stubs.WavFile
import android.os.Looper
import androidx.lifecycle.viewmodel.CreationExtras
import java.io.Closeable
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * The music library tests' start: [StubbedApp] over [folder] holding "Harbour Songs" (tagged as the
 * MusicBrainz stub knows it, 30 s songs, an LRC beside the first) and "Night Drive", scanned once, and
 * the playback service bound ([PlayingApp]). Close it after the test.
 */
class ScannedLibrary(folder: File) : Closeable {
    private val host = PlayingApp(folder)
    val graph = host.graph

    init {
        val harbour = File(folder, "Music/Harbour Songs")
        listOf("Low Tide", "The Ferryman", "Harbour Lights").forEachIndexed { i, title ->
            WavFile.write(File(harbour, "${i + 1} $title.wav"), title, "The Tidewater Band", "Harbour Songs", i + 1, 1998, "Folk", 30_000)
        }
        File(harbour, "1 Low Tide.lrc").writeText("[00:00.50]The water leaves the stones\n")
        WavFile.write(File(folder, "Music/Night Drive/1 Neon.wav"), "Neon", "Ada Lumen", "Night Drive", 1, 2015, "Electronic")
        host.scan()
    }

    fun album(title: String): Album = runBlocking { graph.library.albums.first().single { it.title == title } }

    fun tracks(album: Album): List<Track> = runBlocking { graph.library.albumTracks(album.id).first() }

    /** The album page's ViewModel as the app's factory builds it. */
    fun albumViewModel(album: Album) = app.talnoto.os.albumViewModel(album.id, graph, CreationExtras.Empty)

    fun libraryViewModel() = LibraryViewModel(graph.library, graph.playback, playlistRepository = graph.playlists, preferences = graph.libraryPreferences)

    /** Titles of the player's queue once [done] holds for the player. */
    fun queueWhen(done: (List<String>) -> Boolean): List<String> {
        idleUntil { done(graph.playback.state.value.queue.map { it.title }) }
        return graph.playback.state.value.queue.map { it.title }
    }

    override fun close() = host.close()
}

/**
 * Runs what is posted to the main looper until [done] holds. The looper's clock stays where it is,
 * so it agrees with a Compose test's clock, and playback does not move on by itself.
 */
fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    val main = shadowOf(Looper.getMainLooper())
    while (true) {
        main.idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "condition not met within $timeoutMs ms" }
        Thread.sleep(10)
    }
}
