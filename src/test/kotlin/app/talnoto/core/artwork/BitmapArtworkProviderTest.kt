package app.talnoto.core.artwork

import android.app.Application
import app.talnoto.core.data.artwork.FileArtworkCacheStore
import app.talnoto.core.metadata.RadioArtworkFetcher
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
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
    private val context get() = RuntimeEnvironment.getApplication()
    private val cacheDir get() = File(context.cacheDir, "artwork")
    private val provider get() = BitmapArtworkProvider(context, RadioArtworkFetcher(FileArtworkCacheStore(cacheDir.path)))

    private fun png(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    @Test
    fun fileArtworkLoadsAtItsBucketAndMissingArtworkIsNull() = runBlocking {
        val file = File(context.filesDir, "cover.png").apply { writeBytes(png(600, 400)) }
        val bitmap = provider.load("file://${file.path}", 100)!!
        // 100 px falls in the 128 bucket: the shorter side is scaled to 128.
        assertEquals(128, bitmap.height)
        assertEquals(192, bitmap.width)
        assertNull(provider.load("file://${context.filesDir}/missing.png", 100))
    }

    @Test
    fun httpArtworkLoadsThroughTheRemoteFetcher() = runBlocking {
        val bytes = png(300, 300)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/logo.png") { exchange ->
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val bitmap = provider.load("http://127.0.0.1:${server.address.port}/logo.png", 256)!!
            assertEquals(256, bitmap.width)
            assertEquals(1, cacheDir.walkTopDown().count { it.isFile })
        } finally {
            server.stop(0)
        }
    }
}
