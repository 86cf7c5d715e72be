/*
 * Drives the cloud browsing ViewModel against the stubbed app. One test connects through a public
 * link, opens a subfolder and goes back, plays a file and then the whole folder, and disconnects.
 * The other logs into an account that is refused until it gets a second-factor code. Reads go
 * through getters, so each check sees the latest ViewModel and playback state, and every step
 * waits with runUntil because the work completes asynchronously.
 */
package app.talnoto.feature.cloud

import app.talnoto.core.data.cloud.CloudError
import app.talnoto.core.playback.runUntil
import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.testing.PlayingApp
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
class CloudTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * Lazy, so the TemporaryFolder rule has made its root before the app is built there.
     */
    private val host by lazy { PlayingApp(folder.root) }
    private val vm by lazy { CloudViewModel(host.graph.cloud, host.graph.playback) }
    private val ui get() = vm.uiState.value
    private val player get() = host.graph.playback.state.value

    @After fun stop() = host.close()

    /**
     * Waits until loading has ended and a folder is set, then returns the entry names in listed
     * order.
     */
    private fun listed(): List<String> {
        runUntil { !ui.loading && ui.folder != null }
        return ui.folder!!.entries.map { it.name }
    }

    @Test
    fun aPublicLinkIsBrowsedPlayedAndDisconnected() {
        vm.connectWithLink("https://u.pcloud.link/publink/show?code=StubLink0Concerto")
        assertEquals(listOf("Bis", "01 - Alba.wav", "02 - Meriggio.wav"), listed())
        // Entry 0 is the subfolder "Bis".
        vm.openFolder(ui.folder!!.entries[0])
        // Opening one level below the root makes the path two elements long.
        runUntil { ui.path.size == 2 }
        assertEquals(listOf("03 - Notte.wav"), listed())
        vm.up()
        // Three entries means the parent listing is back, since the subfolder held only one.
        runUntil { ui.folder?.entries?.size == 3 }

        // Entry 2 is "02 - Meriggio.wav". The next assertion shows the queue takes only the
        // folder's two files, without the subfolder, and drops the number prefix and extension
        // from the titles.
        vm.play(ui.folder!!.entries[2])
        runUntil { player.isPlaying && player.current?.title == "Meriggio" }
        assertEquals(listOf("Alba", "Meriggio"), player.queue.map { it.title })
        runUntil { ui.playingFileId == ui.folder!!.entries[2].id }
        // Without shuffle, playing the folder starts from its first file, Alba.
        vm.playAll(shuffle = false)
        runUntil { player.isPlaying && player.current?.title == "Alba" }

        vm.disconnect()
        runUntil { !ui.connected && ui.folder == null }
    }

    @Test
    fun anAccountLogsInWithItsSecondFactor() {
        vm.selectMode(ConnectMode.Account)
        vm.connectWithAccount("listener@example.com", "stub-password")
        // The first attempt has no code, so it ends in an error instead of a listing.
        runUntil { ui.connectError != null }
        assertEquals(CloudError.TwoFactorRequired, ui.connectError)
        // The third argument is the second-factor code; with it, the account's root is listed.
        vm.connectWithAccount("listener@example.com", "stub-password", "246810")
        assertEquals(listOf("Concerto", "Demo.wav"), listed())
        assertEquals("listener@example.com", ui.accountEmail)
    }
}
