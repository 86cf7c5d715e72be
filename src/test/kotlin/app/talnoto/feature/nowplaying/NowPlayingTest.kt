/*
 * Drives now-playing against real playback of silent WAV files: the mini player opening the full
 * screen, pause and play, skip, seek, repeat and shuffle cycling, queue editing, the fade-out and
 * rating. playing writes the files, scans them and starts the queue. nowPlaying builds the
 * ViewModel and starts collecting its uiState in a Main-thread scope, as a screen would. Each
 * check then waits on the playback state with runUntil.
 */
package app.talnoto.feature.nowplaying

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.talnoto.core.model.Rating
import app.talnoto.core.model.RepeatMode
import app.talnoto.core.playback.runUntil
import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.stubs.WavFile
import app.talnoto.testing.PlayingApp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClockedAudioTrack::class])
class NowPlayingTest {
    @get:Rule val folder = TemporaryFolder()
    @get:Rule val compose = createComposeRule()
    private val host by lazy { PlayingApp(folder.root) }
    private val graph get() = host.graph
    private val state get() = graph.playback.state.value
    /**
     * SupervisorJob keeps one failing collector from cancelling the others.
     */
    private val screen = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @After
    fun stop() {
        screen.cancel()
        host.close()
    }

    /** The ViewModel as the app builds it, its state collected as the screen collects it. */
    private fun nowPlaying() = NowPlayingViewModel(graph.playback, graph.userData, graph.playbackPreferences, graph.volumeControl)
        .also { vm -> screen.launch { vm.uiState.collect {} } }

    /** Scans an album of silent WAVs of [seconds] each and plays it from its first track. */
    private fun playing(vararg titles: String, seconds: Int = 5) {
        // Files are named "1 Alpha.wav" and so on; the track number is i + 1 and the length is
        // seconds × 1000 ms.
        titles.forEachIndexed { i, title ->
            WavFile.write(File(folder.root, "Music/Tones/${i + 1} $title.wav"), title, "Tester", "Tones", i + 1, 2001, "Test", seconds * 1000L)
        }
        host.scan()
        // No start index is given; the first scanned track is expected to play first.
        graph.playback.playQueue(host.tracks())
        runUntil { state.isPlaying }
    }

    @Test
    fun theMiniPlayerOpensNowPlayingWhichShowsTheTrackAndPauses() {
        // Long enough to outlast the frames the test rule runs.
        playing("Alpha", seconds = 120)
        // The flag is remembered, so tapping the mini player swaps in the full screen; remember
        // keeps one ViewModel per screen.
        compose.setContent {
            var open by remember { mutableStateOf(false) }
            if (open) NowPlayingScreen(remember { nowPlaying() }, onDismiss = { open = false })
            else MiniPlayer(remember { MiniPlayerViewModel(graph.playback) }, onExpandClick = { open = true })
        }
        compose.onNodeWithTag("mini-player").performClick()
        compose.onNodeWithTag("np-title").assertTextEquals("Alpha")
        // Scrolls first, since the button can lie outside the visible area.
        compose.onNodeWithContentDescription("Pause").performScrollTo().performClick()
        runUntil { !state.isPlaying }
        compose.onNodeWithContentDescription("Play").performScrollTo().performClick()
        runUntil { state.isPlaying }
    }

    @Test
    fun itSkipsSeeksAndCyclesRepeatAndShuffle() {
        playing("Alpha", "Beta")
        val vm = nowPlaying()
        vm.next()
        runUntil { state.current?.title == "Beta" }
        vm.previous()
        runUntil { state.current?.title == "Alpha" }
        // 3_000 ms fits within the 5-second tracks.
        vm.seekTo(3_000)
        runUntil { state.positionMs >= 3_000 }
        // Repeat goes Off, All, One and back to Off: three calls return it to Off.
        vm.cycleRepeat()
        runUntil { state.repeat == RepeatMode.All }
        vm.cycleRepeat()
        runUntil { state.repeat == RepeatMode.One }
        vm.cycleRepeat()
        vm.toggleShuffle()
        runUntil { state.shuffle && state.repeat == RepeatMode.Off }
    }

    @Test
    fun theQueueIsSkippedThroughReorderedAndTrimmed() {
        playing("Alpha", "Beta", "Gamma")
        val vm = nowPlaying()
        // Index 2 is Gamma.
        vm.skipTo(2)
        runUntil { state.current?.title == "Gamma" }
        // Moving Gamma from 2 to 0 gives Gamma, Alpha, Beta, and the current track stays Gamma.
        vm.moveInQueue(2, 0)
        runUntil { state.queue.map { it.title } == listOf("Gamma", "Alpha", "Beta") }
        // Index 1 is now Alpha; removing it leaves Gamma at index 0.
        vm.removeFromQueue(1)
        runUntil { state.queue.map { it.title } == listOf("Gamma", "Beta") }
        assertEquals(0, state.currentIndex)
    }

    @Test
    fun theFadeRunsDownThenPauses() {
        // Set before playing, so the ViewModel reads a ten-second fade.
        runBlocking { graph.playbackPreferences.setFadeSeconds(10) }
        // A 20-second track outlasts the fade, so a pause cannot come from the track ending.
        playing("Long", seconds = 20)
        val vm = nowPlaying()
        runUntil { vm.uiState.value.player.isPlaying }
        vm.toggleFade()
        runUntil { state.isFading }
        // Allows up to 20 seconds for the fade to finish.
        runUntil(20_000) { !state.isFading }
        // Paused after the ten seconds of the fade (and the commands' way to the session), not at the end of the track.
        assertEquals(false, state.isPlaying)
        // The fade starts near the track's start, so a ten-second fade ends somewhere in 9–15 s.
        // The message shows the actual position if it fails.
        assertTrue("${state.positionMs}", state.positionMs in 9_000..15_000)
    }

    @Test
    fun theCurrentTrackIsRatedAndFavourited() {
        playing("Alpha")
        val vm = nowPlaying()
        runUntil { vm.uiState.value.track != null }
        vm.rate(Rating.ofStars(4))
        vm.toggleFavorite()
        // Rating and favourite are separate writes; the wait needs both on the current track.
        runUntil { vm.uiState.value.track?.userData?.let { it.rating == Rating.ofStars(4) && it.favorite } == true }
    }
}
