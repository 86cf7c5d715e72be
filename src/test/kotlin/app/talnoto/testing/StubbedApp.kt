package app.talnoto.testing

import android.Manifest
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.talnoto.core.metadata.Endpoints
import app.talnoto.os.TalnoToApplication
import app.talnoto.stubs.FakeMediaStore
import app.talnoto.stubs.StubServer
import java.io.Closeable
import java.io.File
import org.robolectric.Shadows.shadowOf

/**
 * The app as a runner starts it, before its graph is first built: the stub server running and the
 * endpoint setting on it (with a TMDB token and a Gemini key), the MediaStore stand-in over
 * [folder], the media permissions granted. Close it after the test.
 */
class StubbedApp(folder: File) : Closeable {
    val stub = StubServer()
    val app: TalnoToApplication = ApplicationProvider.getApplicationContext()

    init {
        app.getSharedPreferences(Endpoints.PREFS, Context.MODE_PRIVATE).edit()
            .putString(Endpoints.KEY_STUB_BASE_URL, stub.baseUrl)
            .putString(Endpoints.KEY_TMDB_TOKEN, "stub-token")
            .putString(Endpoints.KEY_GEMINI_KEY, "stub-key")
            .commit()
        FakeMediaStore.install(folder)
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
        )
    }

    override fun close() = stub.close()
}
