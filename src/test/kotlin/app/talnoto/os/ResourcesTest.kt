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
}
