/*
 * Checks on a StubbedApp that the graph's auto scan, on a fresh trial, first fills the library
 * from written files and then auto-matches the album with cover art stored locally. The test runs
 * inside runBlocking, and one timeout bounds the wait for both steps.
 */
package app.talnoto.os

import app.talnoto.core.data.license.LicenseState
import app.talnoto.core.model.MatchStatus
import app.talnoto.stubs.WavFile
import app.talnoto.testing.StubbedApp
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppGraphTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val started by lazy { StubbedApp(folder.root) }

    @After
    fun stop() = started.close()

    @Test
    fun theAutoScanFillsTheLibraryThenMatchesItsAlbumOnAFreshTrial() = runBlocking {
        val album = File(folder.root, "Music/Harbour Songs")
        // Three WAV files named by track number, such as "1 Low Tide.wav", all with year 1998 and
        // genre Folk.
        listOf("Low Tide", "The Ferryman", "Harbour Lights").forEachIndexed { i, title ->
            WavFile.write(File(album, "${i + 1} $title.wav"), title, "The Tidewater Band", "Harbour Songs", i + 1, 1998, "Folk")
        }
        val graph = started.app.graph
        // The trial state is checked first, since the match is expected on a trial.
        assertTrue(graph.license.state.value is LicenseState.Trial)

        graph.startAutoScan()
        // One 30-second limit covers both the scan and the match; if it runs out, withTimeout
        // throws and the test fails.
        val match = withTimeout(30_000) {
            val id = graph.library.albums.first { it.isNotEmpty() }.single().id
            // Skips emissions with no match yet or a match without a local cover path.
            graph.musicMatches.albumMatch(id).first { it?.coverArtLocalPath != null }!!
        }
        assertEquals(MatchStatus.AutoMatched to "Harbour Songs", match.status to match.title)
        // The tracklist comes back in track-number order.
        assertEquals(listOf("Low Tide", "The Ferryman", "Harbour Lights"), match.tracklist.map { it.title })
    }
}
