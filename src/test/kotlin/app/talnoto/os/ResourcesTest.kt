/*
 * Checks under Robolectric that the app's R ids point at the resources packed in the app: app_name
 * resolves to its string, and each field of the R classes of the app, androidx.customview and the
 * listed core and feature modules (except styleable) names a resource whose type and entry name
 * match the field.
 */
package app.talnoto.os

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun appNameResolvesThroughTheHandWrittenId() {
        assertEquals("TalnoTo", RuntimeEnvironment.getApplication().getString(R.string.app_name))
    }

    @Test
    fun everyHandWrittenIdNamesItsPackedResource() {
        val resources = RuntimeEnvironment.getApplication().resources
        val packages = listOf("app.talnoto.os", "androidx.customview") +
            listOf("appearance", "artwork", "database", "designsystem", "metadata", "playback", "scanner")
                .map { "app.talnoto.core.$it" } +
            listOf("cloud", "home", "library", "license", "nowplaying", "radio", "search", "settings", "video")
                .map { "app.talnoto.feature.$it" }
        val fields = packages.flatMap { Class.forName("$it.R").declaredClasses.toList() }
            .filter { it.simpleName != "styleable" }
            .flatMap { type -> type.fields.map { Triple(type.simpleName, it.name, it.getInt(null)) } }
        val wrong = fields.filter { (type, name, id) ->
            val packed = runCatching {
                // Entry names are compared with their dots turned into underscores, as R field
                // names carry them, so a style "Theme.App" matches the field style/Theme_App. An
                // id with no packed resource throws, runCatching turns that into null, and the
                // field counts as wrong.
                resources.getResourceTypeName(id) to resources.getResourceEntryName(id).replace('.', '_')
            }.getOrNull()
            packed != (type to name)
        }
        assertEquals(emptyList<Triple<String, String, Int>>(), wrong)
    }
}
