/*
 * Launches MainActivity through ActivityScenario over a PlayingApp, at a fixed phone-sized
 * configuration with the audio track shadowed. An empty compose rule attaches to the launched
 * activity. Each test first prepares media files, permissions, licence preferences or installed
 * packages, then launches. It then waits on semantics nodes with awaitNode and checks the graph's
 * playback state. stop closes the scenario before the app.
 */
package app.talnoto.os

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.stubs.Mp4File
import app.talnoto.testing.PlayingApp
import app.talnoto.testing.await
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app as it starts: MainActivity over the stubbed host, through the shell to the screens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClockedAudioTrack::class], qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val compose = createEmptyComposeRule()
    private val app by lazy { PlayingApp(folder.root) }
    /**
     * Nullable so stop skips it when no activity was launched.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun stop() {
        scenario?.close()
        app.close()
    }

    private fun harbourSongs() = app.album("The Tidewater Band", "Harbour Songs", "Low Tide", "The Ferryman", "Harbour Lights")

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Polls for up to 20 s until at least one node matches; waitUntil throws if the time runs out.
     */
    private fun ComposeTestRule.awaitNode(matcher: SemanticsMatcher) =
        waitUntil(20_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Requires the Tab role, so a bottom-bar tab is not confused with other text that has the same
     * label.
     */
    private fun SemanticsNodeInteractionsProvider.tab(label: String) =
        onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    @Test
    fun withoutAudioPermissionTheGateShowsAndGrantingItScans() {
        harbourSongs()
        // Denied before launch, so the gate shows on first composition.
        shadowOf(app.started.app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        launch()
        compose.onNodeWithText("Access your music").assertIsDisplayed()
        compose.onNodeWithText("Allow access").performClick()
        // No system dialog appears under Robolectric: the test reads the last request, grants the
        // permission, then hands the activity a granted result.
        scenario!!.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertTrue(Manifest.permission.READ_MEDIA_AUDIO in request.requestedPermissions)
            shadowOf(app.started.app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        compose.awaitNode(hasText("Harbour Songs"))
        compose.tab("Home").assertIsDisplayed()
    }

    @Test
    fun theBottomBarReachesEveryTabAndSettingsOpensFromHome() {
        harbourSongs()
        Mp4File.write(File(folder.root, "Movies/Il guardiano del faro (2014).mp4"), durationMs = 5_000)
        launch()
        compose.awaitNode(hasTestTag("home-open-drive"))
        compose.tab("Music").performClick()
        compose.awaitNode(hasTestTag("albums-grid"))
        compose.tab("Video").performClick()
        compose.awaitNode(hasTestTag("movies-grid"))
        compose.tab("Search").performClick()
        // The Search tab is recognised by its hint text.
        compose.awaitNode(hasText("Songs, albums, artists, videos, radio"))
        compose.tab("Radio").performClick()
        compose.awaitNode(hasText("Italy"))
        compose.tab("Home").performClick()
        compose.awaitNode(hasTestTag("home-open-drive"))
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithTag("settings").assertIsDisplayed()
    }

    @Test
    fun anAlbumOpensFromTheLibrary() {
        harbourSongs()
        launch()
        compose.awaitNode(hasTestTag("home-open-drive"))
        compose.tab("Music").performClick()
        compose.awaitNode(hasText("Harbour Songs"))
        compose.onNodeWithText("Harbour Songs").performClick()
        compose.awaitNode(hasTestTag("album-detail"))
        compose.awaitNode(hasText("The Ferryman"))
    }

    @Test
    fun whenTheTrialRunsOutOnlyTheLicenceScreenShowsAndPlaybackPauses() {
        // The trial's last half minute (the licence reads the wall clock): the first launch was 14 days less that ago.
        val trialEnd = System.currentTimeMillis() + 30_000
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("talnoto_license", Context.MODE_PRIVATE).edit()
            .putLong("first_launch_ms", trialEnd - TimeUnit.DAYS.toMillis(14)).commit()
        harbourSongs()
        app.scan()
        app.graph.playback.playQueue(app.tracks())
        app.graph.playback.state.await { it.isPlaying }

        // Still playing from the service when the trial ends; then the app is opened.
        Thread.sleep(maxOf(0, trialEnd - System.currentTimeMillis() + 500))
        launch()
        compose.onNodeWithTag("license").assertIsDisplayed()
        // The bottom bar is gone, so the licence screen replaces the shell.
        compose.tab("Music").assertDoesNotExist()
        app.graph.playback.state.await { !it.isPlaying }
    }

    @Test
    fun thePreparationOverlayShowsDuringALongMatchingPassAndCanBeSkipped() {
        // Twenty albums make the first matching pass a long one; MusicBrainz is asked at most once a second.
        repeat(20) { app.album("Artist $it", "Album $it", "Song $it") }
        launch()
        // The overlay must appear before it can be skipped.
        compose.awaitNode(hasTestTag("library-preparation"))
        compose.onNodeWithText("Skip").performClick()
        // Lets recomposition settle before checking that the overlay is gone.
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(hasTestTag("library-preparation")).fetchSemanticsNodes().isEmpty())
        // Skipping hides the overlay only; the matching pass is still running.
        assertTrue(app.graph.matchProgress.value.running)
        compose.tab("Music").assertIsDisplayed()
    }

    @Test
    fun driveModeStartsTheNavigationAppAndTheMiniPlayerOverItWhenSetTo() {
        // A launcher activity with a MAIN/LAUNCHER filter, so the navigation app can be resolved
        // and started.
        val osmand = ComponentName("net.osmand.plus", "net.osmand.plus.MapActivity")
        shadowOf(app.started.app.packageManager).apply {
            addActivityIfNotPresent(osmand)
            addIntentFilterForActivity(osmand, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        harbourSongs()
        app.scan()
        // Starts at index 1, so the second track, "The Ferryman", plays.
        app.graph.playback.playQueue(app.tracks(), 1)
        app.graph.playback.state.await { it.isPlaying }
        launch()
        compose.awaitNode(hasTestTag("home-open-drive"))
        compose.onNodeWithTag("home-open-drive").performClick()
        val started = shadowOf(app.started.app)
        // Cleared so only activities started by the tile are seen.
        started.clearNextStartedActivities()

        app.graph.navigationDrive.setMiniPlayer(false)
        compose.onNodeWithTag("drive-tile-navigation").performClick()
        // With the mini player off, only the navigation app starts; nothing else follows.
        assertEquals(osmand, started.nextStartedActivity.component)
        assertNull(started.nextStartedActivity)

        app.graph.navigationDrive.setMiniPlayer(true)
        compose.onNodeWithTag("drive-tile-navigation").performClick()
        // The latest first: the mini player over the navigation app.
        val pip = started.nextStartedActivity
        assertEquals(osmand, started.nextStartedActivity.component)
        // Builds PipActivity from the captured intent to check its picture-in-picture mode and
        // actions.
        val mini = Robolectric.buildActivity(PipActivity::class.java, pip).setup().get()
        assertTrue(mini.isInPictureInPictureMode)
        compose.awaitNode(hasText("The Tidewater Band · Harbour Songs"))
        assertEquals(listOf("Previous", "Pause", "Next"), mini.pipParams.actions.map { it.title })
        // Sends the middle action's PendingIntent (Pause); playback stops, and the action's title
        // is expected to become "Play".
        mini.pipParams.actions[1].actionIntent.send()
        app.graph.playback.state.await { !it.isPlaying }
        compose.waitUntil(5_000) { mini.pipParams.actions[1].title == "Play" }
    }
}
