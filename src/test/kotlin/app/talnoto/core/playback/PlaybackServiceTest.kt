/*
 * Drives PlaybackService through a PlaybackRepositoryImpl connected to it under Robolectric, with
 * ClockedAudioTrack shadowing audio output. Each test instance binds the service and connects the
 * repository; stop() disconnects, destroys the service and cancels the scope, in that order.
 * Commands go through the repository, and the tests wait on its state with runUntil and runFor,
 * which step the main looper together with real time. player reads the one session's player
 * directly for states the repository does not expose. The cases cover a queue ending in a cloud
 * track, restoring after a restart, play and skip counts, the licence gate and library browsing.
 */
package app.talnoto.core.playback

import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaBrowser
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import app.talnoto.core.data.cloud.CloudResult
import app.talnoto.core.data.cloud.toCloudTrack
import app.talnoto.core.metadata.Endpoints
import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.stubs.StubServer
import app.talnoto.stubs.bindSessionService
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PlaybackTestApplication::class, shadows = [ClockedAudioTrack::class])
class PlaybackServiceTest {
    private val app = ApplicationProvider.getApplicationContext<PlaybackTestApplication>()
    /**
     * Main.immediate keeps the repository's coroutines on the main looper that runUntil steps.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Both service and playback are var because the restart test replaces them.
     */
    private var service = bindSessionService(app, PlaybackService::class.java)
    private var playback = connectedPlayback()
    private val state get() = playback.state.value
    /**
     * single() fails unless the service holds exactly one session.
     */
    private val player get() = service.get().sessions.single().player

    @After
    fun stop() {
        playback.disconnect()
        service.destroy()
        scope.cancel()
    }

    /** Connected before any command, so the session's updates are stamped after the commands (see runUntil). */
    private fun connectedPlayback() = PlaybackRepositoryImpl(app, scope, app.libraryRepository).apply { connect(); runFor(10) }

    /**
     * Steps the looper until the future is done, so the following get() returns at once instead of
     * blocking the thread that has to run it.
     */
    private fun <T> ListenableFuture<T>.await(): T {
        runUntil { isDone }
        return get()
    }

    private fun userData(id: String) = runBlocking { app.libraryRepository.track(id).first()!!.userData }

    @Test
    fun aQueuePlaysSeeksPausesAndSkipsToACloudTrack() = StubServer().use { stub ->
        app.getSharedPreferences(Endpoints.PREFS, Context.MODE_PRIVATE).edit().putString(Endpoints.KEY_STUB_BASE_URL, stub.baseUrl).commit()
        val cloudTrack = runBlocking {
            app.cloud.connectWithLink("https://u.pcloud.link/publink/show?code=StubLink0Concerto")
            (app.cloud.list(null) as CloudResult.Ok).value.entries[1].toCloudTrack("Concerto")
        }
        // The queue is a 4-second local WAV followed by the cloud file, starting at index 0
        // without shuffle.
        playback.playQueue(listOf(app.addTracks(4.0).single(), cloudTrack), 0, false)
        runUntil { state.isPlaying && state.positionMs > 300 }
        playback.seekTo(2_500)
        runUntil { state.positionMs >= 2_500 }
        playback.togglePlayPause()
        // The first 100 ms let the pause settle. The position read then must stay unchanged
        // through 300 ms more.
        runFor(100)
        val paused = state.positionMs
        runFor(300)
        assertEquals(listOf(false, paused), listOf(state.isPlaying, state.positionMs))

        playback.next()
        runUntil { state.currentIndex == 1 }
        assertEquals("Alba", state.current?.title)
        playback.togglePlayPause()
        // After resuming, the cloud track has to play through to STATE_ENDED with no error
        // recorded.
        runUntil { player.playbackState == Player.STATE_ENDED }
        assertNull(state.error)

        val volume = AudioManagerVolumeControl(app)
        // A level of 99 ends up as the stream's maximum volume, as the assertion expects.
        volume.setLevel(99)
        val max = app.getSystemService(AudioManager::class.java)!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        assertEquals(max, runBlocking { volume.volume.first() }.level)
    }

    @Test
    fun theQueueAndItsPositionAreRestoredAfterARestart() {
        // Two 4-second tracks are queued, starting at the second.
        val tracks = app.addTracks(4.0, 4.0)
        playback.playQueue(tracks, 1, false)
        runUntil { state.isPlaying }
        playback.seekTo(2_000)
        runUntil { state.positionMs >= 2_000 }
        playback.togglePlayPause()
        runFor(100)

        // Disconnecting, destroying and rebinding stand in for an app restart, after which the
        // service has to restore the queue it stored.
        playback.disconnect()
        service.destroy()
        service = bindSessionService(app, PlaybackService::class.java)
        playback = connectedPlayback()
        // The library's rows, not placeholders made from the media items.
        runUntil { state.queue.map { it.fileName } == tracks.map { it.fileName } }
        assertEquals(1, state.currentIndex)
        assertFalse(state.isPlaying)
        // The restored position must fall within 2000 to 2500 ms; the message shows the actual
        // value if it does not.
        assertTrue("${state.positionMs}", state.positionMs in 2_000..2_500)
        playback.togglePlayPause()
        // Passing 2600 ms shows that play resumes from the restored position, not from 0.
        runUntil { state.isPlaying && state.positionMs > 2_600 }
    }

    @Test
    fun aFinishedPlayCountsInTheHistoryAndASkipAsASkip() {
        // A 10-second track that gets skipped, then a 2-second one that plays to its end.
        val (skipped, finished) = app.addTracks(10.0, 2.0)
        playback.playQueue(listOf(skipped, finished), 0, false)
        // Skipping after 1.5 s of 10 s must count as a skip, not a play.
        runUntil { state.positionMs >= 1_500 }
        playback.next()
        runUntil { player.playbackState == Player.STATE_ENDED }
        // History is written asynchronously, so the test waits for the play count before checking
        // the rest.
        runUntil { userData(finished.id).playCount == 1 }
        assertEquals(listOf(0, 1), userData(skipped.id).let { listOf(it.playCount, it.skipCount) })
        assertEquals(0, userData(finished.id).skipCount)
    }

    @Test
    fun aPlayRequestIsPausedWhileTheLicenceHasExpired() {
        // With playback disallowed, the play request must leave the player ready but paused at
        // position 0.
        app.playbackAllowed = false
        playback.playQueue(app.addTracks(2.0), 0, false)
        runUntil { state.queue.size == 1 && player.playbackState == Player.STATE_READY }
        runFor(300)
        assertEquals(listOf(false, false, 0L), listOf(player.playWhenReady, state.isPlaying, state.positionMs))

        // Once allowed again, a toggle starts play.
        app.playbackAllowed = true
        playback.togglePlayPause()
        runUntil { state.isPlaying && state.positionMs > 0 }
    }

    @Test
    fun theLibraryIsBrowsedAndABrowsedTrackPlays() {
        val tracks = app.addTracks(2.0, 2.0)
        // A MediaBrowser connects to the service through its SessionToken; children() reads the
        // first page of up to 10 items.
        val browser = MediaBrowser.Builder(app, SessionToken(app, ComponentName(app, PlaybackService::class.java))).buildAsync().await()
        fun children(id: String) = browser.getChildren(id, 0, 10, null).await().value!!.map { it.mediaId }
        // The root has four categories, in this order.
        assertEquals(listOf("albums", "artists", "playlists", "recent"), children(browser.getLibraryRoot(null).await().value!!.mediaId))
        // addTracks puts all tracks into one album, so "albums" has a single child whose children
        // are the track ids in order.
        assertEquals(tracks.map { it.id }, children(children("albums").single()))

        // The item carries only a media id, and the player must end up playing that track's
        // library URI.
        browser.setMediaItem(MediaItem.Builder().setMediaId(tracks[1].id).build())
        browser.prepare()
        browser.play()
        runUntil { player.isPlaying && player.currentMediaItem?.localConfiguration?.uri.toString() == tracks[1].uri }
        browser.release()
    }
}
