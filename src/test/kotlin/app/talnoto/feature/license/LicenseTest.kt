/*
 * Checks the licence screen and ViewModel against the stubbed licence server. A UriHandler put in
 * through CompositionLocalProvider records the buy link instead of opening it. The screen test
 * reads the trial text, finds activation disabled before a key is entered, has the server refuse a
 * typed key, and confirms the licence stays in trial. The second test shows that a blank key is
 * refused locally.
 */
package app.talnoto.feature.license

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.talnoto.core.data.license.ActivationResult
import app.talnoto.core.data.license.LicenseState
import app.talnoto.core.playback.runUntil
import app.talnoto.testing.StubbedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseTest {
    @get:Rule val folder = TemporaryFolder()
    @get:Rule val compose = createComposeRule()
    private val started by lazy { StubbedApp(folder.root) }
    private val license get() = started.app.graph.license

    @After fun stop() = started.close()

    @Test
    fun theScreenShowsTheTrialOpensTheBuyLinkAndTheServerRefusesTheKey() {
        val opened = mutableListOf<String>()
        // Records each URI in the list instead of opening a browser.
        val browser = object : UriHandler { override fun openUri(uri: String) { opened += uri } }
        compose.setContent {
            CompositionLocalProvider(LocalUriHandler provides browser) {
                // gate = false shows the screen as an ordinary page.
                LicenseScreen(LicenseViewModel(license), gate = false, onBack = {})
            }
        }
        compose.onNodeWithTag("license-status").assertTextEquals("14 days left in your trial")
        // Activation is disabled while the key field is still empty.
        compose.onNodeWithTag("license-activate").assertIsNotEnabled()
        compose.onNodeWithTag("license-buy").performClick()
        assertEquals(listOf(license.buyUrl), opened)

        compose.onNodeWithTag("license-key").performTextInput("ABCD-1234-EFGH")
        compose.onNodeWithTag("license-activate").performClick()
        // Waits up to ten seconds for the server's answer to appear as the result node.
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("license-result").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("license-result").assertTextEquals("This key is not valid.")
        // A refused key leaves the licence state unchanged, still Trial.
        assertTrue(license.state.value is LicenseState.Trial)
    }

    @Test
    fun anEmptyKeyIsRefusedBeforeAnyRequest() {
        // With the licence server gone, a request would end as a network error.
        started.stub.close()
        val vm = LicenseViewModel(license)
        // A key of spaces counts as empty and gives EmptyKey.
        vm.activate("   ")
        runUntil { vm.uiState.value.result != null }
        assertEquals(ActivationResult.EmptyKey, vm.uiState.value.result)
    }
}
