/*
 * Tests the radio ViewModel and repository: search by name and by genre, favourites that survive a
 * new repository over the same file, playing a station through playback, and retry after a failed
 * search. The tests use the stub server and the app's favourites file. One test holds the
 * favourites loader on a latch to check that a favourite set before loading finishes does not drop
 * the stored ones.
 */
package app.talnoto.feature.radio

import app.talnoto.core.data.radio.DefaultRadioRepository
import app.talnoto.core.data.radio.FileRadioStationStore
import app.talnoto.core.data.radio.isLiveRadio
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.RadioStation
import app.talnoto.core.playback.runUntil
import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.stubs.StubServer
import app.talnoto.testing.PlayingApp
import app.talnoto.testing.await
import java.io.File
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClockedAudioTrack::class])
class RadioViewModelTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app by lazy { PlayingApp(folder.root) }
    /**
     * Lazy, so the app is built only after the folder rule has run.
     */
    private val vm by lazy { app.graph.let { RadioViewModel(it.radio, it.radioSearchProvider, it.playback) } }

    @After
    fun stop() = app.close()

    private fun names(stations: List<app.talnoto.core.model.RadioStation>) = stations.map { it.name }

    @Test
    fun stationsAreFoundByNameAndByGenreAndAFavouriteIsKeptAfterARestart() {
        vm.setQuery("laguna")
        val jazz = vm.uiState.await { it.searched }.searchResults.single()
        assertEquals("Radio Laguna Jazz", jazz.name)
        vm.selectTab(RadioTab.Genres)
        vm.selectGenre("rock")
        assertEquals(listOf("Harbour Rock FM"), names(vm.uiState.await { it.genreResults.isNotEmpty() }.genreResults))

        vm.toggleFavorite(jazz)
        assertTrue(vm.uiState.await { it.favorites.isNotEmpty() }.searchResults.single().favorite)
        // A second repository over the app's favourites file stands in for a restart and reads
        // back what the first saved.
        val restarted = DefaultRadioRepository(
            FileRadioStationStore(File(app.started.app.filesDir, "radio_favorites.txt")), CoroutineScope(Dispatchers.IO),
        )
        // Takes the first non-empty emission, since the stored list loads asynchronously.
        assertEquals(listOf(jazz.id), runBlocking { restarted.stations.first { it.isNotEmpty() } }.map { it.id })
    }

    @Test
    fun aFavouriteSetBeforeTheStoredOnesHaveLoadedKeepsThem() = runBlocking {
        val store = FileRadioStationStore(File(folder.root, "radio_favorites.txt"))
        fun station(id: String, name: String) = RadioStation(id, name, "", "http://localhost/$id", ArtworkRef(0))
        // Jazz is stored before the repository is built.
        store.saveFavorites(listOf(station("jazz", "Radio Laguna Jazz")))
        // The stored favourites load on a thread held until the new favourite has been set.
        val loading = CountDownLatch(1)
        // The executor's only thread is blocked on the latch, so the repository's load is queued
        // behind it.
        val loader = Executors.newSingleThreadExecutor().apply { execute { loading.await() } }
        val restarted = DefaultRadioRepository(store, CoroutineScope(loader.asCoroutineDispatcher()))
        // UNDISPATCHED runs setFavorite on this thread at once, while the load is still held.
        val adding = async(start = CoroutineStart.UNDISPATCHED) { restarted.setFavorite(station("rock", "Harbour Rock FM"), true) }
        // Releases the loader thread so the load and the pending write can finish.
        loading.countDown()
        adding.await()
        loader.shutdown()
        // The saved list keeps both: the new rock first, then the stored jazz.
        assertEquals(listOf("rock", "jazz"), store.loadFavorites().map { it.id })
    }

    @Test
    fun aStationPlaysItsStreamThroughThePlaybackService() {
        vm.setQuery("harbour")
        val station = vm.uiState.await { it.searched }.searchResults.single()
        vm.play(station)
        // The stub's stream is half a second long: it plays out to its end with no error.
        runUntil { app.graph.playback.state.value.positionMs >= 500 }
        assertNull(app.graph.playback.state.value.error)
        assertTrue(app.graph.playback.state.value.current!!.isLiveRadio)
        assertEquals(station.id, vm.uiState.await { it.playingStationId != null }.playingStationId)
        // Playing the station reports one click for it to the stub.
        assertEquals(1, app.started.stub.radioBrowser.clicks(station.id))
    }

    @Test
    fun aFailedSearchOffersRetryWhichSearchesAgain() {
        // Keeps the port so a new server can come up at the same address.
        val port = URI(app.started.stub.baseUrl).port
        app.started.stub.close()
        vm.setQuery("laguna")
        assertTrue(vm.uiState.await { it.searched }.networkError)

        // use closes the new server when the block ends.
        StubServer(port).use {
            vm.retry()
            assertEquals(listOf("Radio Laguna Jazz"), names(vm.uiState.await { it.searchResults.isNotEmpty() }.searchResults))
        }
    }
}
