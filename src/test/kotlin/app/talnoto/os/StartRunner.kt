package app.talnoto.os

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.talnoto.core.model.ScanState
import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.stubs.Mp4File
import app.talnoto.testing.PlayingApp
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): does the host's part and no more — the stub servers started and the endpoint setting on
 * them, a MediaStore folder with two tagged albums and a movie, the media permissions, the playback service bound
 * as the system binds it — then launches MainActivity, opens the route given as `-Droute=` (a tab route, `settings`
 * or `album`; `home` if none), saves a screenshot to `target/start-<route>.png` and prints the texts on screen.
 * Not part of `mvn test`: its name is no test class name, so only `-Dtest=StartRunner` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ClockedAudioTrack::class], qualifiers = "w411dp-h891dp-xhdpi")
class StartRunner {
    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val route = System.getProperty("route")?.takeIf { it.isNotBlank() } ?: Destination.Home.route
        val host = PlayingApp(folder.root)
        host.album("The Tidewater Band", "Harbour Songs", "Low Tide", "The Ferryman", "Harbour Lights")
        host.album("Aurora Fields", "Northern Lights", "First Frost", "Northern Lights", "Snowline")
        Mp4File.write(File(folder.root, "Movies/Il guardiano del faro (2014).mp4"), durationMs = 90_000)
        val graph = host.graph
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The first scan and matching pass run at start; the screen is taken once they are done.
            var quietSince = Long.MAX_VALUE
            compose.waitUntil(60_000) {
                val quiet = graph.scanner.state.value is ScanState.Completed && !graph.matchProgress.value.running
                quietSince = if (quiet) minOf(quietSince, System.currentTimeMillis()) else Long.MAX_VALUE
                System.currentTimeMillis() - quietSince > 1_500
            }
            open(route)
            repeat(20) {
                Thread.sleep(50)
                compose.waitForIdle()
            }
            val png = File("target", "start-$route.png")
            scenario.onActivity { activity ->
                // The window's views drawn as the screen shows them (native graphics).
                val view = activity.window.decorView
                val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(shot))
                png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screen '$route' saved to ${png.path}; on screen:")
            texts(compose.onAllNodes(isRoot())[0].fetchSemanticsNode()).filter { it.isNotBlank() }.forEach { println("  $it") }
        }
        host.close()
    }

    private fun open(route: String) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        fun tab(destination: Destination) = compose.onNode(
            hasText(context.getString(destination.label)) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab),
        ).performClick()
        when (route) {
            Destination.Home.route -> Unit
            Destination.Settings.route -> compose.onNodeWithContentDescription(context.getString(app.talnoto.feature.home.R.string.home_settings)).performClick()
            "album" -> {
                tab(Destination.Musica)
                compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("albums-grid")).fetchSemanticsNodes().isNotEmpty() }
                compose.onAllNodes(hasText("Harbour Songs"))[0].performClick()
            }
            else -> tab(Destination.entries.single { it.route == route })
        }
    }

    /** Each text, edited text and content description on screen, in the semantics tree's order. */
    private fun texts(node: SemanticsNode): List<String> = listOfNotNull(
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
        node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() },
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "[$it]" },
    ) + node.children.flatMap(::texts)
}
