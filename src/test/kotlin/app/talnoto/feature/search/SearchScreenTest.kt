/*
 * Drives the search screen with Compose tests under Robolectric, with the audio track shadowed by
 * a clocked stub. searchScreen builds a PlayingApp in the temporary folder, adds two albums and
 * scans them. It then wires a SearchViewModel to the app's graph, shows the screen and types the
 * query into the one node that accepts text. Each test then clicks rendered nodes and polls the
 * graph's library and playback until the expected state appears. The app is kept in a field so
 * stop can close it.
 */
package app.talnoto.feature.search

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.talnoto.core.playback.runUntil
import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.testing.PlayingApp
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
@Config(shadows = [ClockedAudioTrack::class])
class SearchScreenTest {
    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val compose = createComposeRule()
    private var app: PlayingApp? = null

    @After
    fun stop() {
        app?.close()
    }

    private fun searchScreen(aiConfigured: Boolean, query: String): PlayingApp {
        // The app is stored in the field before anything else runs, so stop still closes it if a
        // later setup step throws.
        val started = PlayingApp(folder.root, aiConfigured).also { app = it }
        // Arguments are artist, album title, then track titles: the first album is "Polar Night",
        // and one of its tracks is also titled "Polar Night".
        started.album("Aurora Fields", "Polar Night", "First Frost", "Northern Lights", "Polar Night")
        started.album("Iara Mendes", "Brisa", "Brisa")
        started.scan()
        val graph = started.graph
        val vm = SearchViewModel(graph.library, graph.playback, graph.videos, graph.aiPlaylists)
        compose.setContent { SearchScreen(vm, {}, {}) }
        compose.onNode(hasSetTextAction()).performTextInput(query)
        return started
    }

    /**
     * Matches any node whose text contains the given text; fetchSemanticsNodes returns an empty
     * list instead of throwing when nothing matches, so this works as a poll condition.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun anAiPlaylistIsMadeFromTheQuerySavedAndPlayed() {
        val graph = searchScreen(aiConfigured = true, query = "winter night").graph
        compose.onNodeWithText("Make a playlist for “winter night”").performClick()
        runUntil { shows("“IA · winter night” created") }

        // first() takes the playlists flow's current value, and single() requires exactly one
        // saved playlist.
        val playlist = runBlocking { graph.library.playlists.first() }.single()
        assertEquals("IA · winter night" to 3, playlist.name to playlist.trackCount)
        compose.onNodeWithText("Play now").performClick()
        runUntil { graph.playback.state.value.isPlaying }
        // Sorted before comparing, so queue order does not matter; the three titles are exactly
        // the first album's tracks, with nothing from the second album.
        assertEquals(listOf("First Frost", "Northern Lights", "Polar Night"), graph.playback.state.value.queue.map { it.title }.sorted())
    }

    @Test
    fun withNoKeyTheAiCardSaysItIsNotSetUp() {
        searchScreen(aiConfigured = false, query = "winter night")
        // No click is needed here: the message is expected once the query has been typed.
        runUntil { shows("AI playlists are not set up.") }
    }
}
