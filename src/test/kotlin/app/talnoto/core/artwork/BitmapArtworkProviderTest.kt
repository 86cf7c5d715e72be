package app.talnoto.core.artwork

import android.app.Application
import app.talnoto.core.data.artwork.FileArtworkCacheStore
import app.talnoto.core.metadata.RadioArtworkFetcher
import app.talnoto.stubs.StubResponse
import app.talnoto.stubs.StubServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BitmapArtworkProviderTest {
    /**
     * Each of these getters is evaluated on every access, so nothing is held between uses except
     * what is on disk.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val cacheDir get() = File(context.cacheDir, "artwork")
    private val provider get() = BitmapArtworkProvider(context, RadioArtworkFetcher(FileArtworkCacheStore(cacheDir.path)))

    /**
     * Encodes a blank RGB image of exactly this size, so each test knows the source dimensions
     * when it checks the scaling.
     */
    private fun png(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    @Test
    fun fileArtworkLoadsAtItsBucketAndMissingArtworkIsNull() = runBlocking {
        val file = File(context.filesDir, "cover.png").apply { writeBytes(png(600, 400)) }
        val bitmap = provider.load("file://${file.path}", 100)!!
        // 100 px falls in the 128 bucket: the shorter side is scaled to 128.
        assertEquals(128, bitmap.height)
        // The 600x400 source scales by 128/400 = 0.32 so the short side becomes 128, which makes
        // the long side 600 * 0.32 = 192.
        assertEquals(192, bitmap.width)
        // A file URI that points at no file yields null instead of throwing.
        assertNull(provider.load("file://${context.filesDir}/missing.png", 100))
    }

    @Test
    fun httpArtworkLoadsThroughTheRemoteFetcher() = runBlocking {
        val bytes = png(300, 300)
        StubServer().use { stub ->
            stub.mount("/logo.png") { StubResponse(200, bytes, "image/png") }
            // The URL comes from the stub server, so the load goes through the remote fetcher
            // instead of the file path.
            val bitmap = provider.load("${stub.baseUrl}/logo.png", 256)!!
            // Asking for 256 turns the 300x300 download into a 256-wide bitmap.
            assertEquals(256, bitmap.width)
            // The download leaves exactly one file in the artwork cache folder.
            assertEquals(1, cacheDir.walkTopDown().count { it.isFile })
        }
    }
}
