/*
 * Runs the library's non-screen jobs through their ViewModels, each waited on through its flows
 * with await. These are album recognition, manual release matching and its removal, playlist
 * editing, the track menu's queue and playlist actions, and track detail with lyrics, rating and
 * favourite. A fresh ScannedLibrary is built before each test and closed after it. ViewModels come
 * from the same factory functions the app uses, with empty CreationExtras.
 */
package app.talnoto.feature.library

import app.talnoto.core.data.music.RecognizeOutcome
import app.talnoto.core.model.Album
import app.talnoto.core.model.LyricsSource
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.Rating
import app.talnoto.stubs.ClockedAudioTrack
import app.talnoto.testing.ScannedLibrary
import app.talnoto.testing.await
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.talnoto.os.trackDetailViewModel
import app.talnoto.os.playlistViewModel
import app.talnoto.os.musicMatchSearchViewModel
import androidx.lifecycle.viewmodel.CreationExtras

/** The music library's jobs through their ViewModels, built from the graph's members as the app's factories do. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ClockedAudioTrack::class])
class LibraryJobsTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var library: ScannedLibrary
    private val graph get() = library.graph

    @Before
    fun start() {
        library = ScannedLibrary(folder.root)
    }

    @After
    fun stop() = library.close()

    private fun matchViewModel(album: Album) = musicMatchSearchViewModel(album.id, album, graph, CreationExtras.Empty)

    /**
     * Takes the first value the stored-match flow emits, which is null when the album has no
     * match.
     */
    private fun matchOf(album: Album) = runBlocking { graph.musicMatches.albumMatch(album.id).first() }

    @Test
    fun anAlbumIsRecognizedAgainstMusicBrainz() {
        val model = library.albumViewModel(library.album("Harbour Songs"))
        model.album.await { it != null }
        model.recognize()

        // Waits for the Done state, then casts to read its outcome.
        val done = model.recognition.await { it is AlbumRecognitionState.Done } as AlbumRecognitionState.Done
        assertEquals(RecognizeOutcome.Matched("Harbour Songs"), done.outcome)
        assertEquals(MatchStatus.AutoMatched, model.albumMatch.await { it != null }!!.status)
    }

    @Test
    fun aReleasePickedByHandIsKeptThenRemoved() {
        val album = library.album("Harbour Songs")
        val search = matchViewModel(album)
        // No query is entered, yet hasSearched becomes true, so the search runs once the ViewModel
        // is built.
        val results = search.uiState.await { it.hasSearched }.results
        search.select(results.first { it.title == "Harbour Songs" })
        search.uiState.await { it.done }
        // Picking a release by hand stores that release's id with the ManuallyMatched status.
        assertEquals(MatchStatus.ManuallyMatched to "e4d6f8a0-2c4e-4a6b-9d1f-3e5a7c9e1b05", matchOf(album)!!.let { it.status to it.releaseMbid })

        // A new ViewModel has to read the stored match before removeAssociation has anything to
        // remove.
        val again = matchViewModel(album)
        again.uiState.await { it.currentStatus == MatchStatus.ManuallyMatched }
        again.removeAssociation()
        again.uiState.await { it.done }
        assertNull(matchOf(album))
    }

    @Test
    fun aPlaylistIsCreatedRenamedReorderedTrimmedAndDeleted() {
        val browse = library.libraryViewModel()
        browse.createPlaylist("Road trip")
        val id = browse.uiState.await { it.playlists.isNotEmpty() }.playlists.single().id
        val model = playlistViewModel(id, graph, CreationExtras.Empty)
        library.tracks(library.album("Harbour Songs")).forEach { model.addToPlaylist(it, id) }
        model.tracks.await { it.size == 3 }

        // Adding gave Low Tide, The Ferryman, Harbour Lights. Moving index 0 to 2 sends Low Tide
        // to the end.
        model.move(0, 2)
        assertEquals(listOf("The Ferryman", "Harbour Lights", "Low Tide"), model.tracks.await { it.last().title == "Low Tide" }.map { it.title })
        // The blank name is ignored: the assertion below still finds "Road trip".
        model.rename("   ")
        // Removing index 0 drops The Ferryman and leaves two tracks.
        model.removeAt(0)
        model.tracks.await { it.size == 2 }
        assertEquals("Road trip" to 2, model.playlist.await { it?.trackCount == 2 }!!.let { it.name to it.trackCount })
        model.rename("Night ride")
        model.playlist.await { it?.name == "Night ride" }

        model.delete()
        model.playlist.await { it == null }
        // Deleting the playlist also empties the browse screen's playlist list.
        assertEquals(emptyList<Any>(), browse.uiState.await { it.playlists.isEmpty() }.playlists)
    }

    @Test
    fun theTrackMenuQueuesAndAddsToPlaylists() {
        val model = library.albumViewModel(library.album("Harbour Songs"))
        // Only the first two of the album's three tracks are named; the third is skipped.
        val (lowTide, ferryman, _) = model.tracks.await { it.size == 3 }
        val neon = library.tracks(library.album("Night Drive")).single()
        model.play()
        library.queueWhen { it.size == 3 }

        // With Low Tide current, playNext puts Neon right after it, and addToQueue appends Low
        // Tide again, so it appears twice.
        model.trackActions.playNext(neon)
        model.trackActions.addToQueue(lowTide)
        assertEquals(
            listOf("Low Tide", "Neon", "The Ferryman", "Harbour Lights", "Low Tide"),
            library.queueWhen { it.size == 5 },
        )

        // The new playlist Mix starts with The Ferryman; adding Neon makes its count 2.
        model.addToNewPlaylist(ferryman, "Mix")
        val mix = model.playlistChoices.await { it.isNotEmpty() }.single()
        model.addToPlaylist(neon, mix.id)
        assertEquals("Mix" to 2, model.playlistChoices.await { it.single().trackCount == 2 }.single().let { it.name to it.trackCount })
    }

    @Test
    fun theTrackDetailShowsLyricsAndTakesARatingAndTheFavourite() {
        val lowTide = library.tracks(library.album("Harbour Songs")).first()
        val model = trackDetailViewModel(lowTide.id, graph, CreationExtras.Empty)
        val lyrics = model.uiState.await { it.lyrics != null }.lyrics!!
        // The lyrics come from a local LRC file, shown here as a single line.
        assertEquals(LyricsSource.LocalLrc to listOf("The water leaves the stones"), lyrics.source to lyrics.lines.map { it.text })

        model.rate(Rating.ofStars(4))
        model.toggleFavorite()
        // Waits for both the favourite and the rating, since the two writes can land in either
        // order.
        val track = model.uiState.await { it.track!!.userData.favorite && it.track.userData.rating != null }.track!!
        assertEquals(Rating.ofStars(4), track.userData.rating)
    }
}
