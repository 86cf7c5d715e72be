/*
 * Checks SearchViewModel against a real PlayingApp graph. It writes one album and one movie file,
 * scans them and enters a query through onQueryChange. The test waits on the results flow until
 * both the tracks and the videos have arrived, then checks the artist, album and video lists.
 * Finally it plays one found track and checks that the whole found set became the queue.
 */
package app.talnoto.feature.search

import app.talnoto.core.playback.runUntil
import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.stubs.Mp4File
import app.talnoto.testing.PlayingApp
import app.talnoto.testing.await
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClockedAudioTrack::class])
class SearchViewModelTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app by lazy { PlayingApp(folder.root) }

    @After
    fun stop() = app.close()

    @Test
    fun aQueryFindsArtistsAlbumsTracksAndVideosAndAFoundTrackPlaysWithTheOthers() {
        app.album("Aurora Fields", "Polar Night", "First Frost", "Aurora", "Aurora Rising")
        Mp4File.write(File(folder.root, "Movies/Aurora (2021).mp4"), durationMs = 5_000)
        app.scan()
        val graph = app.graph
        val vm = SearchViewModel(graph.library, graph.playback, graph.videos, graph.aiPlaylists)

        vm.onQueryChange("aurora")
        // Both parts are waited for together. Two track titles contain "aurora": "Aurora" and
        // "Aurora Rising"; "First Frost" does not.
        val found = vm.results.await { it.tracks.size == 2 && it.video.videos.isNotEmpty() }
        assertEquals(listOf("Aurora Fields"), found.artists.map { it.name })
        assertEquals(listOf("Polar Night"), found.albums.map { it.title })
        assertEquals(listOf("Aurora"), found.video.videos.map { it.title })

        val rising = found.tracks.single { it.title == "Aurora Rising" }
        vm.play(rising)
        runUntil { graph.playback.state.value.let { it.isPlaying && it.current?.id == rising.id } }
        // Playing one result queues every found track in result order, with the chosen track
        // current.
        assertEquals(found.tracks.map { it.id }, graph.playback.state.value.queue.map { it.id })
    }
}
