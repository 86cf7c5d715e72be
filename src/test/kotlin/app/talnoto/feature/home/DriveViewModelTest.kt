/*
 * Checks the drive-mode ViewModel's transport against a real playback graph. A scanned album plays
 * from queue index 0, and pause, next and previous are each confirmed through the ViewModel's own
 * uiState. Asking for navigation with no navigation app installed then sets the NoNavigator
 * message.
 */
package app.talnoto.feature.home

import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.testing.PlayingApp
import app.talnoto.testing.await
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
class DriveViewModelTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app by lazy { PlayingApp(folder.root) }

    @After
    fun stop() = app.close()

    @Test
    fun theTransportDrivesPlaybackAndNavigationWithNoAppInstalledSaysSo() {
        app.album("Aurora Fields", "Polar Night", "First Frost", "Northern Lights")
        app.scan()
        val graph = app.graph
        val vm = DriveViewModel(graph.playback, graph.navigationDrive)
        graph.playback.playQueue(app.tracks(), 0)
        // The ViewModel is built after playback exists, so this wait also shows that it picks up
        // playback that was already running.
        vm.uiState.await { it.isPlaying && it.title == "First Frost" }

        vm.togglePlayPause()
        vm.uiState.await { !it.isPlaying }
        vm.next()
        vm.uiState.await { it.title == "Northern Lights" }
        vm.previous()
        // Previous goes from Northern Lights back to First Frost, and its subtitle carries the
        // name "Aurora Fields".
        assertEquals("Aurora Fields", vm.uiState.await { it.title == "First Frost" }.subtitle)

        vm.openNavigation()
        // The message is read at once, with no wait, so openNavigation has to set it before it
        // returns.
        assertEquals(DriveMessage.NoNavigator, vm.message.value)
    }
}
