/*
 * Tests the video detail, series and match search view models on a StubbedApp with scanned videos.
 * Detail and series models come from the app's factory functions with empty creation extras. Their
 * state flows are collected on a main-thread scope through shown, and stop cancels that scope.
 * playing gives each new player instance a surface and reports progress past a position. Matching
 * uses the graph's metadata provider and artwork fetcher, and results are checked in the stored
 * match records and the poster files.
 */
package app.talnoto.feature.video

import android.graphics.SurfaceTexture
import android.view.Surface
import java.io.File
import app.talnoto.core.data.video.DecoderSupport
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.playback.runUntil
import app.talnoto.stubs.addPassThroughVideoDecoder
import app.talnoto.testing.StubbedApp
import app.talnoto.testing.movie
import app.talnoto.testing.scanVideos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.talnoto.os.videoDetailViewModel
import app.talnoto.os.seriesViewModel
import androidx.lifecycle.viewmodel.CreationExtras

@RunWith(RobolectricTestRunner::class)
class VideoViewModelsTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val started by lazy { StubbedApp(folder.root) }
    private val graph by lazy { started.scanVideos(folder.root) }
    /**
     * SupervisorJob keeps one failed collector from cancelling the others; Main.immediate starts
     * collectors at once on the main thread.
     */
    private val screen = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    @After
    fun stop() {
        graph.videoPlayer.close()
        screen.cancel()
        started.close()
    }

    /** Collected as a screen would, so that the ViewModel's flow runs. */
    private fun <T> StateFlow<T>.shown(): StateFlow<T> = also { flow -> screen.launch { flow.collect {} } }

    /**
     * The last player instance given a surface, compared by identity so each new instance gets its
     * own surface.
     */
    private var surfaced: Any? = null

    /** Gives each new player a surface, as the screen's VideoSurface does. */
    private fun playing(minPositionMs: Long): Boolean {
        val player = graph.videoPlayer
        player.player.value?.takeIf { it !== surfaced }?.let { it.setVideoSurface(Surface(SurfaceTexture(false))); surfaced = it }
        return player.state.value.isPlaying && player.state.value.positionMs > minPositionMs
    }

    @Test
    fun aMovieDetailPlaysResumesAndIsMarkedWatched() {
        addPassThroughVideoDecoder()
        val movie = graph.movie("Il guardiano del faro")
        val model = videoDetailViewModel(movie.id, graph, CreationExtras.Empty)
        val state = model.uiState.shown()
        runUntil { state.value.item != null }
        // Waits for the item to load; the assessment reports the video decoder as Available
        // because the stub decoder was added first.
        assertEquals(DecoderSupport.Available, state.value.assessment?.video)

        model.play()
        // Seeks to 30 s, then requires more than 30.5 s, so playback has moved on after the seek.
        graph.videoPlayer.seekTo(30_000)
        runUntil { playing(30_500) }
        // Closing the player saves the position, which the detail state then shows as a resume
        // point over 30500 ms.
        graph.videoPlayer.close()
        runUntil { state.value.resumeMs > 30_500 }

        val resume = state.value.resumeMs
        // The second play resumes, so the position must be at least the saved resume point.
        model.play()
        runUntil { playing(0) }
        assertEquals(movie.id, graph.videoPlayer.state.value.item?.id)
        assertTrue(graph.videoPlayer.state.value.positionMs >= resume)

        model.toggleWatched()
        runUntil { state.value.item!!.userData.watched }
    }

    @Test
    fun aSeriesGroupsItsEpisodesBySeasonAndPlaysTheNextOne() {
        // The scan holds exactly one series; single throws otherwise.
        val key = runBlocking { graph.videos.series.first().single().key }
        val model = seriesViewModel(key, graph, CreationExtras.Empty)
        val state = model.uiState.shown()
        runUntil { state.value.seasons.isNotEmpty() }
        // Expected grouping: season 1 with episodes 1 and 2, and season 2 with episode 1.
        assertEquals(listOf(1 to listOf(1, 2), 2 to listOf(1)), state.value.seasons.map { it.season to it.episodes.map { e -> e.episode } })
        val first = state.value.next!!
        assertEquals("S01E01" to false, first.item.episodeCode to first.resuming)

        // Marking S01E01 watched through the progress store should move next to S01E02.
        runBlocking { graph.videoProgress.setWatched(first.item.id, true) }
        runUntil { state.value.next?.item?.episodeCode == "S01E02" }
        model.playNext()
        // Checked right after playNext with no wait, so the player's item is set synchronously.
        assertEquals(state.value.next!!.item.id, graph.videoPlayer.state.value.item?.id)
    }

    @Test
    fun aMovieAndASeriesAreMatchedByHandWithTheirPostersAndTheAssociationRemoved() {
        val movie = graph.movie("Il guardiano del faro")
        val series = runBlocking { graph.videos.series.first().single() }
        // Each target is paired with the title used as its search text; the loop matches each
        // target and then removes the match.
        val targets = listOf(MatchTarget.Movie(movie.id) to movie.title, MatchTarget.Series(series.key) to series.title)
        // The stored status and local poster.
        fun stored(target: MatchTarget) = runBlocking {
            when (target) {
                is MatchTarget.Movie -> graph.videoMatches.videoMatchOnce(target.videoId)?.let { it.status to it.posterLocalPath }
                is MatchTarget.Series -> graph.videoMatches.seriesMatchOnce(target.seriesKey)?.let { it.status to it.posterLocalPath }
            }
        }
        fun model(target: MatchTarget, title: String) = VideoMatchSearchViewModel(
            target, title, graph.metadataProvider, graph.artworkFetcher, graph.videoMatching, graph.videoMatches, graph.metadataConfigured,
        )
        for ((target, title) in targets) {
            val search = model(target, title)
            // The model searches by itself once built; hasSearched marks the first finished
            // search.
            runUntil { search.uiState.value.hasSearched }
            val candidate = search.uiState.value.results.first()
            assertEquals(title, candidate.title)
            assertFalse(candidate.artwork.uri.isNullOrEmpty())
            search.select(candidate)
            runUntil { search.uiState.value.done }
            val (status, poster) = stored(target)!!
            assertEquals(MatchStatus.ManuallyMatched, status)
            // A non-empty file at the stored path shows the poster was saved locally.
            assertTrue(File(poster!!).length() > 0)
            if (target is MatchTarget.Series) {
                val seasons = runBlocking { graph.videoMatches.seasonMatches(target.seriesKey).first() }
                // Series matching also stores season posters; at least one must be a non-empty
                // file.
                assertTrue(seasons.any { season -> season.posterLocalPath?.let { File(it).length() > 0 } == true })
            }

            // A fresh model reads the existing record; removal is attempted only after it reports
            // ManuallyMatched.
            val again = model(target, title)
            runUntil { again.uiState.value.currentStatus == MatchStatus.ManuallyMatched }
            again.removeAssociation()
            runUntil { again.uiState.value.done }
            assertNull(stored(target))
        }
        // After both removals, the movie's own metadata is back to Unmatched.
        val matched = runBlocking { graph.videos.video(movie.id).first()!!.metadata }
        assertEquals(MatchStatus.Unmatched, matched.status)
    }
}
