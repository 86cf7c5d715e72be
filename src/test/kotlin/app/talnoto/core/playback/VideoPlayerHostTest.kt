/*
 * Plays a bundled clip through VideoPlayerHost and checks that its progress is saved when it is
 * closed. First AndroidVideoCapabilities has to report H.264 decoding available and HEVC missing.
 * The clip is then opened at 20 s with a surface attached. Once it plays past 20.5 s at 64 pixels
 * wide it is closed, and the test waits for the resume position stored through the app's database.
 */
package app.talnoto.core.playback

import android.graphics.SurfaceTexture
import android.view.Surface
import androidx.test.core.app.ApplicationProvider
import app.talnoto.core.common.Clock
import app.talnoto.core.data.video.DecoderSupport
import app.talnoto.core.database.RoomVideoProgressStore
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoKind
import app.talnoto.stubs.addPassThroughVideoDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PlaybackTestApplication::class)
class VideoPlayerHostTest {
    private val app = ApplicationProvider.getApplicationContext<PlaybackTestApplication>()

    @Test
    fun aVideoOpensPlaysAndItsProgressIsSavedOnClose() {
        // Registers a pass-through video decoder so that the AVC assessment below reports
        // Available; HEVC stays Missing.
        addPassThroughVideoDecoder()
        // clip.mp4: 70 s of 64x48 H.264 at 2 frames a second, no audio.
        val clip = VideoItem(
            id = "7", kind = VideoKind.Movie, title = "Blue", year = null, seriesTitle = null, seriesKey = null,
            season = null, episode = null, episodeTitle = null, parseConfidence = 100, displayName = "clip.mp4",
            uri = javaClass.getResource("/clip.mp4")!!.toString(), durationMs = 70_000, sizeBytes = null,
            mime = "video/mp4", container = "mp4", width = 64, height = 48, videoMime = "video/avc", audioMime = null,
            audioChannels = null, hdrFormat = null, dateAddedMs = 0, artwork = ArtworkRef(7),
        )
        val capabilities = AndroidVideoCapabilities()
        assertEquals(DecoderSupport.Available, capabilities.assess(clip).video)
        assertEquals(DecoderSupport.Missing, capabilities.assess(clip.copy(videoMime = "video/hevc")).video)

        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        val host = VideoPlayerHost(app, scope, RoomVideoProgressStore(app.database, Clock.System))
        // Opens the clip with a start position of 20,000 ms.
        host.open(clip, 20_000)
        // Without a surface the player would not report the 64-pixel video size the wait below
        // checks.
        host.player.value!!.setVideoSurface(Surface(SurfaceTexture(false)))
        runUntil { host.state.value.isPlaying && host.state.value.positionMs > 20_500 && host.player.value!!.videoSize.width == 64 }
        // Closing stores the progress asynchronously and clears the player.
        host.close()
        // Reads the stored resume position for id 7, or 0 when no row exists yet.
        val saved = { runBlocking { app.database.videoUserDataDao().get(7) }?.resumePositionMs ?: 0 }
        runUntil { saved() > 20_500 }
        assertEquals(null, host.player.value)
        scope.cancel()
    }
}
