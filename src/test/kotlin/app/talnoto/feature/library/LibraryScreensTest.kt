/*
 * Tests the library screens through Compose. Browsing covers the tabs and the album sort. The
 * album page covers play, shuffle, stars, favourite and a note that must be stored after the
 * screen is gone. The artist and genre pages play a track and report the albums opened from them.
 * Some state is seeded straight through the graph in runBlocking. The tests wait with idleUntil on
 * node presence or on stored values, and screens are swapped through a Compose state flag.
 */
package app.talnoto.feature.library

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.percentOffset
import app.talnoto.core.model.AlbumSort
import app.talnoto.core.model.Rating
import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.testing.ScannedLibrary
import app.talnoto.testing.idleUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.talnoto.os.genreViewModel
import app.talnoto.os.artistViewModel
import androidx.lifecycle.viewmodel.CreationExtras

/** The library jobs that are the screens themselves: browsing, the album page, and playing from an artist and a genre. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClockedAudioTrack::class])
class LibraryScreensTest {
    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val compose = createComposeRule()
    /**
     * Lazy, so the library is built inside the folder the rule has already created.
     */
    private val library by lazy { ScannedLibrary(folder.root) }
    private val graph get() = library.graph
    private val player get() = graph.playback.state.value

    @After
    fun stop() = library.close()

    /**
     * Uses onAllNodesWithText so that zero matches counts as not yet shown instead of failing the
     * lookup.
     */
    private fun waitFor(text: String) = idleUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theFiveTabsBrowseTheLibraryAndTheAlbumSortChanges() {
        val neon = library.tracks(library.album("Night Drive")).single()
        // A favourite and a playlist give the Favourites and Playlists tabs something to show.
        runBlocking {
            graph.userData.setFavorite(neon.id, true)
            graph.playlists.create("Road trip")
        }
        val model = library.libraryViewModel()
        compose.setContent { LibraryScreen(model, onOpenAlbum = {}, onOpenArtist = {}, onOpenPlaylist = {}) }

        waitFor("Harbour Songs")
        // Opens the sort menu; "Artist" in it picks AlbumSort.Artist.
        compose.onNodeWithText("Sort: Title").performClick()
        compose.onNodeWithText("Artist").performClick()
        idleUntil { model.albumSort.value == AlbumSort.Artist }
        assertEquals(listOf("Night Drive", "Harbour Songs"), model.uiState.value.albums.map { it.title })

        // Each pair is a tab and a text that the tab shows once its list has loaded.
        for ((tab, shown) in listOf("Artists" to "Ada Lumen", "Songs" to "The Ferryman", "Genres" to "Folk", "Favourites" to "Neon", "Playlists" to "Road trip")) {
            compose.onNodeWithText(tab).performClick()
            waitFor(shown)
        }
    }

    @Test
    fun theAlbumPlaysShufflesTakesStarsAndTheHeartAndKeepsItsNotesAfterLeaving() {
        val album = library.album("Harbour Songs")
        val model = library.albumViewModel(album)
        // Compose state, so setting it false takes AlbumScreen out of the composition.
        var shown by mutableStateOf(true)
        compose.setContent { if (shown) AlbumScreen(model, onBack = {}, onOpenTrack = {}) }
        // Each call reads the album's user data fresh from the library.
        fun stored() = runBlocking { graph.library.album(album.id).first()!!.userData }

        waitFor("Play")
        compose.onNodeWithText("Play").performClick()
        library.queueWhen { it == listOf("Low Tide", "The Ferryman", "Harbour Lights") }
        compose.onNodeWithText("Shuffle").performClick()
        idleUntil { player.shuffle }
        // If the bar has five equal stars, 0.75 of its width falls in the fourth (0.75 × 5 =
        // 3.75), which the assertion checks as four stars.
        compose.onNodeWithTag("star-rating").performTouchInput { click(percentOffset(0.75f, 0.5f)) }
        compose.onNodeWithContentDescription("Add album to favourites").performClick()
        idleUntil { stored().favorite && stored().rating == Rating.ofStars(4) }

        // The notes field lies further down the page, so it is scrolled into view before typing.
        compose.onNodeWithTag("album-detail").performScrollToNode(hasSetTextAction())
        compose.onNode(hasSetTextAction()).performTextInput("Bought in Lisbon")
        // The screen is removed before checking, so the note has to be in storage after the page
        // has left.
        shown = false
        compose.waitForIdle()
        idleUntil { stored().notes == "Bought in Lisbon" }
    }

    @Test
    fun theArtistAndTheGenrePlayFromTheirPagesAndOpenTheirAlbums() {
        val harbour = library.album("Harbour Songs")
        // The artist is the album's own artist, so its three tracks include the album's.
        val artist = artistViewModel(harbour.artistId, graph, CreationExtras.Empty)
        val genre = genreViewModel("Folk", graph, CreationExtras.Empty)
        var onGenre by mutableStateOf(false)
        val opened = mutableListOf<String>()
        compose.setContent {
            // One page is composed at a time; both record the album ids they are asked to open.
            if (onGenre) GenreScreen(genre, onBack = {}, onOpenAlbum = { opened += it }) else ArtistScreen(artist, onBack = {}, onOpenAlbum = { opened += it })
        }

        // Waits for tracks and albums to load before clicking.
        idleUntil { artist.tracks.value.size == 3 && artist.albums.value.isNotEmpty() }
        compose.onNodeWithText("Harbour Songs").performClick()
        compose.onNodeWithTag("artist-detail").performScrollToNode(hasText("The Ferryman"))
        compose.onNodeWithText("The Ferryman").performClick()
        // Tapping a track queues the artist's three tracks, with the tapped one current.
        idleUntil { player.queue.size == 3 && player.current?.title == "The Ferryman" }

        onGenre = true
        compose.waitForIdle()
        idleUntil { genre.tracks.value.size == 3 && genre.albums.value.isNotEmpty() }
        compose.onNodeWithText("Harbour Songs").performClick()
        compose.onNodeWithTag("genre-detail").performScrollToNode(hasText("Harbour Lights"))
        compose.onNodeWithText("Harbour Lights").performClick()
        idleUntil { player.current?.title == "Harbour Lights" }
        // One entry from each page, both the album's id.
        assertEquals(listOf(harbour.id, harbour.id), opened)
    }
}
