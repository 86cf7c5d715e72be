/*
 * Seeds the three home shelves and then renders HomeScreen in a tall window. The seeds are a
 * completed play, a favourite track and a partly watched video. Data goes straight through the
 * graph's repositories in runBlocking before the ViewModel is built. The test waits for uiState to
 * hold all three shelves before composing, so the displayed-text checks do not race the loading.
 * Tapping a favourite must then play that track alone.
 */
package app.talnoto.feature.home

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.talnoto.core.data.PlaySession
import app.talnoto.core.data.video.VideoProgressRules
import app.talnoto.core.playback.runUntil
import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.stubs.Mp4File
import app.talnoto.testing.PlayingApp
import app.talnoto.testing.await
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClockedAudioTrack::class], qualifiers = "w480dp-h2400dp")
class HomeScreenTest {
    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val compose = createComposeRule()
    private val app by lazy { PlayingApp(folder.root) }

    @After
    fun stop() = app.close()

    @Test
    fun theShelvesShowRecentFavouriteAndContinueWatchingAndATrackPlaysFromOne() {
        app.album("Aurora Fields", "Polar Night", "First Frost", "Northern Lights", "Polar Night")
        // 600_000 ms is ten minutes, the same duration passed to applySession.
        Mp4File.write(File(folder.root, "Movies/Arrival (2016).mp4"), durationMs = 600_000)
        app.scan()
        val graph = app.graph
        // The first track is recorded as played and the second is marked favourite. The assertions
        // show these are First Frost and Northern Lights.
        val (recent, favourite) = app.tracks()
        runBlocking {
            graph.history.record(PlaySession(recent.id, 1_000, 10_000, 10_000, completed = true, skipped = false))
            graph.userData.setFavorite(favourite.id, true)
            val video = graph.videos.recentlyAdded.first().single()
            // 120_000 of 600_000 ms is two of ten minutes, which leaves the video partly watched.
            // The wait on continueWatching confirms that it shows there.
            graph.videoProgress.applySession(video.id, VideoProgressRules.Decision(120_000, false, false), 600_000)
        }
        val vm = HomeViewModel(graph.library, graph.playback, graph.videos, graph.radio)
        vm.uiState.await { it.recentlyPlayed.isNotEmpty() && it.favorites.isNotEmpty() && it.continueWatching.isNotEmpty() }

        // All five navigation callbacks do nothing.
        compose.setContent { HomeScreen(vm, {}, {}, {}, {}, {}) }
        listOf("Continue watching", "Arrival", "Recently played", "Favourites", "Northern Lights").forEach {
            compose.onNodeWithText(it).assertIsDisplayed()
        }
        // The last played track is the hero and the first of its shelf.
        assertEquals(2, compose.onAllNodesWithText("First Frost").fetchSemanticsNodes().size)

        // Northern Lights appears on only one node, so onNodeWithText finds a single match.
        compose.onNodeWithText("Northern Lights").performClick()
        runUntil { graph.playback.state.value.let { it.isPlaying && it.current?.id == favourite.id } }
        // The queue holds just the tapped track, not the rest of its album.
        assertEquals(listOf(favourite.id), graph.playback.state.value.queue.map { it.id })
    }
}
