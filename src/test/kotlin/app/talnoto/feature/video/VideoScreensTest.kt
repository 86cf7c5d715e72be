/*
 * Tests the video library, match search and player screens on a StubbedApp whose videos are
 * scanned by scanVideos. The graph is lazy and is built on first use. Each screen gets a view
 * model built directly from parts of the graph. Navigation callbacks are lambdas that record
 * routes or change test state. Text is read from resources through text, so the checks follow the
 * app's wording. The After step closes the video player before the app.
 */
package app.talnoto.feature.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import app.talnoto.core.metadata.Endpoints
import app.talnoto.core.playback.runUntil
import app.talnoto.stubs.addPassThroughVideoDecoder
import app.talnoto.testing.StubbedApp
import app.talnoto.testing.movie
import app.talnoto.testing.scanVideos
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoScreensTest {
    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val compose = createComposeRule()
    private val started by lazy { StubbedApp(folder.root) }
    private val graph by lazy { started.scanVideos(folder.root) }

    @After
    fun stop() {
        graph.videoPlayer.close()
        started.close()
    }

    /**
     * Looks up a string resource through the stubbed app's context.
     */
    private fun text(id: Int) = started.app.getString(id)

    @Test
    fun theLibraryAsksForVideoAccessThenShowsMoviesSeriesAndOtherVideos() {
        val model = VideoLibraryViewModel(video = graph.videos)
        // Compose state: the grant callback sets it to true, which recomposes the screen with
        // access allowed.
        var permitted by mutableStateOf(false)
        // Collects each navigation route in click order, such as "video/<id>" for a movie and
        // "series/<key>" for a series.
        val opened = mutableListOf<String>()
        compose.setContent {
            VideoLibraryScreen(model, permitted, { permitted = true }, { opened += "video/$it" }, { opened += "series/$it" })
        }
        compose.onNodeWithText(text(R.string.video_permission_action)).performClick()
        runUntil { !model.uiState.value.isLoading }

        compose.onNodeWithText("Il guardiano del faro").performClick()
        // Index 1 is scrolled into view so the grid composes the second movie and its title can be
        // found.
        compose.onNodeWithTag("movies-grid").performScrollToIndex(1)
        compose.onNodeWithText("Lune di carta").assertExists()
        compose.onNodeWithText(text(R.string.video_tab_series)).performClick()
        compose.onNodeWithText("La valle quieta").performClick()
        compose.onNodeWithText(text(R.string.video_tab_other)).performClick()
        // The Other tab holds exactly one video; its title is read from state rather than
        // hard-coded.
        val other = model.uiState.value.others.single()
        compose.onNodeWithText(other.title).performClick()
        val movie = graph.movie("Il guardiano del faro")
        val series = model.uiState.value.series.single()
        assertEquals(listOf("video/${movie.id}", "series/${series.key}", "video/${other.id}"), opened)
    }

    @Test
    fun withoutATmdbTokenTheMatchScreenSaysMatchingIsNotSetUp() {
        // The token is removed with commit, which writes synchronously, before the view model is
        // built.
        started.app.getSharedPreferences(Endpoints.PREFS, Context.MODE_PRIVATE).edit().remove(Endpoints.KEY_TMDB_TOKEN).commit()
        val movie = graph.movie("Il guardiano del faro")
        val model = VideoMatchSearchViewModel(
            MatchTarget.Movie(movie.id), movie.title, graph.metadataProvider, graph.artworkFetcher, graph.videoMatching,
            graph.videoMatches, graph.metadataConfigured,
        )
        compose.setContent { VideoMatchSearchScreen(model, onBack = {}, onDone = {}) }
        compose.onNodeWithText(text(R.string.video_match_not_configured_title)).assertExists()
        // The search action is absent, so no search can be started from this state.
        compose.onNodeWithText(text(R.string.video_match_search_action)).assertDoesNotExist()
    }

    @Test
    fun thePlayerPlaysPausesSeeksClosesAndKeepsTheProgress() {
        // Installs the pass-through decoder stub before the player opens the movie.
        addPassThroughVideoDecoder()
        val movie = graph.movie("Il guardiano del faro")
        val player = graph.videoPlayer
        val model = VideoPlayerViewModel(playback = player)
        player.open(movie, 0L)
        // The player gets a surface directly, because the screen's surface lambda is empty.
        player.player.value!!.setVideoSurface(Surface(SurfaceTexture(false)))
        // Stops the Compose clock from advancing by itself; progress is polled on the player's
        // state instead.
        compose.mainClock.autoAdvance = false
        compose.setContent { VideoPlayerScreen(model, surface = {}, onClose = { player.close() }) }
        // Requires more than 500 ms of play, so the pause happens during playback.
        runUntil { player.state.value.isPlaying && player.state.value.positionMs > 500 }

        compose.onNodeWithTag("video-play-pause").performClick()
        runUntil { !player.state.value.isPlaying }
        val paused = player.state.value.positionMs
        compose.onNodeWithContentDescription(text(R.string.player_forward_10)).performClick()
        compose.onNodeWithContentDescription(text(R.string.player_forward_10)).performClick()
        // Two 10-second skips: from a paused position p, the position must reach at least p +
        // 20000 ms.
        runUntil { player.state.value.positionMs >= paused + 20_000 }
        compose.onNodeWithContentDescription(text(R.string.player_close)).performClick()

        // Checked right after the click: closing clears the item straight away.
        assertEquals(null, player.state.value.item)
        // Reads the saved resume point from the video's user data; it is polled until positive
        // because it may be saved after close returns, then checked against p + 20000.
        val resume = { runBlocking { graph.videos.video(movie.id).first()!!.userData.resumePositionMs } }
        runUntil { resume() > 0 }
        assertTrue(resume() >= paused + 20_000)
    }
}
