/*
 * Exercises SettingsScreen and SettingsViewModel on a StubbedApp. The view model is built lazily
 * from the graph's stores. Tests change a setting through the screen or the view model, then read
 * the matching store back with stored. The first test wraps the screen in a theme fed by the
 * appearance store, so a preset click shows up in the live colour scheme. The other tests cover
 * scanning, fade and numbering preferences, the navigation app choice and the artwork cache.
 */
package app.talnoto.feature.settings

import android.content.pm.PackageInfo
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.talnoto.core.data.license.LicenseState
import app.talnoto.core.designsystem.TalnoToPalettes
import app.talnoto.core.designsystem.TalnoToTheme
import app.talnoto.core.model.ScanState
import app.talnoto.core.model.TalnoToColorPreset
import app.talnoto.core.model.TalnoToThemeMode
import app.talnoto.core.model.TrackNumberingMode
import app.talnoto.core.playback.runUntil
import app.talnoto.stubs.WavFile
import app.talnoto.testing.StubbedApp
import java.io.File
import kotlinx.coroutines.flow.Flow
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val folder = TemporaryFolder()
    @get:Rule val compose = createComposeRule()
    private val started by lazy { StubbedApp(folder.root) }
    /**
     * A getter, so each use reads started.app.graph again; the first use creates the lazy
     * StubbedApp.
     */
    private val graph get() = started.app.graph
    private val vm by lazy {
        SettingsViewModel(
            graph.scanner, graph.library, graph.videos, graph.radio, graph.appearance, graph.artworkCacheStore,
            graph.metadataConfigured, graph.libraryPreferences, graph.navigationDrive, graph.playbackPreferences,
        )
    }

    @After
    fun stop() {
        // The preference stores outlive the test's app in this process: leave them as a fresh install has them.
        runBlocking {
            graph.appearance.setThemeMode(TalnoToThemeMode.TalnoTo)
            graph.appearance.setColorPreset(TalnoToColorPreset.Oled)
            graph.playbackPreferences.setFadeSeconds(10)
            graph.libraryPreferences.setTrackNumbering(TrackNumberingMode.Auto)
        }
        // Clears the navigation app choice so a selection made in one test does not carry into the
        // next.
        graph.navigationDrive.select(null)
        started.close()
    }

    /**
     * Blocks the test thread until the store's flow gives its current value.
     */
    private fun <T> stored(flow: Flow<T>) = runBlocking { flow.first() }

    @Test
    fun theAppColoursFollowThePresetAndTheLicenceSummaryShows() {
        // As the route words it.
        val days = (graph.license.state.value as LicenseState.Trial).daysLeft
        // The plural form is picked by days and days also fills the text; with 14 it gives "Trial:
        // 14 days left", the string checked later.
        val summary = started.app.resources.getQuantityString(app.talnoto.os.R.plurals.license_summary_trial, days, days)
        // Written during composition, so the test sees the colour the theme actually applied after
        // each recomposition.
        var primary = Color.Unspecified
        var licenceOpened = false
        compose.setContent {
            // The initial values match the defaults that stop writes back.
            val preset by graph.appearance.colorPreset.collectAsState(TalnoToColorPreset.Oled)
            val theme by graph.appearance.themeMode.collectAsState(TalnoToThemeMode.TalnoTo)
            TalnoToTheme(themeMode = theme, colorPreset = preset) {
                primary = MaterialTheme.colorScheme.primary
                // The third argument is the licence callback, which sets licenceOpened; the
                // summary built above is passed as text.
                SettingsScreen(vm, {}, { licenceOpened = true }, summary, {}, {}, {}, {}, {}, {})
            }
        }
        compose.onNodeWithText("Appearance").performClick()
        compose.onNodeWithText("Crimson").performClick()
        // Waits for the store first, then for the recomposed theme, because the colour only
        // changes after the flow emits.
        runUntil { stored(graph.appearance.colorPreset) == TalnoToColorPreset.Crimson }
        compose.waitUntil(5_000) { primary == TalnoToPalettes.crimson.accent }
        compose.onNodeWithText("Classic 2001").performClick()
        runUntil { stored(graph.appearance.themeMode) == TalnoToThemeMode.Classic2001 }

        // Back leaves the Appearance page; "System" is scrolled into view before it is clicked.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("System").performScrollTo().performClick()
        // The same text the plural produced for 14 days, so this holds only on a fresh 14-day
        // trial.
        compose.onNodeWithText("Trial: 14 days left").assertIsDisplayed()
        compose.onNodeWithTag("settings-license").performClick()
        assertTrue(licenceOpened)
    }

    @Test
    fun theLibraryPlaybackAndNavigatorSettingsReachTheirStores() {
        // One WAV file with title, artist, album and track number 1; the scan must store exactly
        // one track.
        WavFile.write(File(folder.root, "Music/Tones/1 Alpha.wav"), "Alpha", "Tester", "Tones", 1)
        vm.scan()
        runUntil { vm.scanState.value is ScanState.Completed }
        assertEquals(1, stored(graph.library.trackCount))

        vm.setFadeSeconds(15)
        vm.setTrackNumbering(TrackNumberingMode.Renumber)
        // The two writes are checked separately, since each store updates on its own.
        runUntil { stored(graph.playbackPreferences.fadeSeconds) == 15 }
        runUntil { stored(graph.libraryPreferences.trackNumbering) == TrackNumberingMode.Renumber }

        // Installing the package makes the navigation app appear installed; refreshNavigation runs
        // before "osmand" is chosen, and the chosen entry is then reported as both the choice and
        // the effective app with its label.
        shadowOf(started.app.packageManager).installPackage(PackageInfo().apply { packageName = "net.osmand" })
        vm.refreshNavigation()
        vm.selectNavigation("osmand")
        assertEquals("OsmAnd", graph.navigationDrive.state.value.effective?.label)
        assertEquals("osmand", graph.navigationDrive.state.value.choice)
    }

    @Test
    fun theArtworkCacheIsCleared() {
        // Stores 2048 bytes, so the cache size should read exactly 2048 and then 0 after clearing.
        graph.artworkCacheStore.store("tmdb", "poster", "/a.jpg", "w342", ByteArray(2048))
        runUntil { vm.artworkCacheBytes.value == 2048L }
        vm.clearArtworkCache()
        runUntil { vm.artworkCacheBytes.value == 0L }
    }
}
