/*
 * Runs the Room database under Robolectric, with a fresh database opened before each test and
 * closed after it. Setup seeds four tracks the way the library writer inserts them: artists and
 * albums by key, then the tracks, all in one transaction. It then applies a rescan that gives
 * "Something" a year and marks "Gone" missing. `written` maps each title to its inserted entity
 * with its row id, so tests refer to tracks by title. The tests read back through the Room
 * repositories for library, history, user data, playlists and queue.
 */
package app.talnoto.core.database

import android.app.Application
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.room.withTransaction
import androidx.test.core.app.ApplicationProvider
import app.talnoto.core.common.Clock
import app.talnoto.core.common.TextKeys
import app.talnoto.core.data.PlaySession
import app.talnoto.core.data.music.AlbumMatch
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.QueueSnapshot
import app.talnoto.core.model.Rating
import app.talnoto.core.model.RepeatMode
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A scanned file's tags, as the scanner hands them to LibraryWriter. */
private data class Tags(
    val title: String, val artist: String, val album: String, val trackNumber: Int,
    val genre: String?, val year: Int?, val addedMs: Long,
)

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TalnoToDatabaseTest {
    /**
     * Read by `clock`. `markMissing` also stamps this value during setup.
     */
    private var now = 10_000L
    private val clock = Clock { now }
    private lateinit var db: TalnoToDatabase
    private lateinit var library: RoomLibraryRepository
    /**
     * Filled by `write` with each entity after its row id is set. `id` and the rescan step read
     * it.
     */
    private val written = mutableMapOf<String, TrackEntity>()

    @Before
    fun open() = runBlocking {
        db = TalnoToDatabase.create(ApplicationProvider.getApplicationContext())
        library = RoomLibraryRepository(db)
        // "Something" carries the genre "rock " with a trailing space and no year, so later tests
        // can show both genre merging and the rescan update.
        write(
            Tags("Come Together", "The Beatles", "Abbey Road", 1, "Rock", 1969, 3_000),
            Tags("Something", "The Beatles", "Abbey Road", 2, "rock ", null, 2_000),
            Tags("Hymne à l'amour", "Édith Piaf", "La Vie en rose", 1, "Chanson", null, 1_000),
            Tags("Gone", "The Beatles", "Abbey Road", 3, "Rock", 1969, 4_000),
        )
        // A rescan updates a known track under its id and marks a vanished one missing.
        db.withTransaction {
            // The rescan updates the row through its id from `written`, setting the year to 1969.
            db.libraryDao().updateTracks(listOf(written.getValue("Something").copy(year = 1969)))
            // Marking "Gone" missing hides it from the counts, lists and searches below.
            db.libraryDao().markMissing(listOf(written.getValue("Gone").id), now)
        }
    }

    @After
    fun close() = db.close()

    /**
     * Repositories take ids as strings, so the row id is converted here.
     */
    private fun id(title: String) = written.getValue(title).id.toString()

    /** What LibraryWriter.apply does for new tracks: artists and albums by key, then the tracks. */
    private suspend fun write(vararg tags: Tags) = db.withTransaction {
        val dao = db.libraryDao()
        // Existing artists and albums are loaded first so that repeated `write` calls reuse their
        // rows. `getOrPut` then inserts each new key only once.
        val artists = dao.allArtists().associate { it.nameKey to it.id }.toMutableMap()
        // An album is keyed by its normalized title together with its artist id, so the same title
        // by two artists gives two albums.
        val albums = dao.allAlbums().associate { (it.titleKey to it.albumArtistId) to it.id }.toMutableMap()
        val entities = tags.map { t ->
            val artistId = artists.getOrPut(TextKeys.normalize(t.artist)) {
                dao.insertArtist(ArtistEntity(name = t.artist, nameKey = TextKeys.normalize(t.artist), sortKey = TextKeys.sortKey(t.artist)))
            }
            val albumId = albums.getOrPut(TextKeys.normalize(t.album) to artistId) {
                dao.insertAlbum(AlbumEntity(title = t.album, titleKey = TextKeys.normalize(t.album),
                    sortKey = TextKeys.sortKey(t.album), albumArtistId = artistId, year = t.year))
            }
            trackEntity(artistId, albumId, t)
        }
        // `insertTracks` returns row ids in input order, so index `i` pairs each id with its tag
        // and entity.
        dao.insertTracks(entities).forEachIndexed { i, rowId -> written[tags[i].title] = entities[i].copy(id = rowId) }
    }

    /**
     * The URI comes from the title's hash, which lets the artwork check rebuild the expected
     * fallback URI.
     */
    private fun trackEntity(artistId: Long, albumId: Long, t: Tags) =
        TrackEntity(
            mediaStoreId = null, uri = "content://media/${t.title.hashCode()}", fingerprint = t.title,
            title = t.title, sortKey = TextKeys.sortKey(t.title), searchKey = TextKeys.normalize(t.title),
            artistId = artistId, albumId = albumId, trackNumber = t.trackNumber, discNumber = 1, durationMs = 180_000,
            year = t.year, genre = t.genre, composer = null, mime = "audio/flac", sizeBytes = 1L, dateAddedMs = t.addedMs,
            dateModifiedMs = t.addedMs, relativePath = "Music/${t.album}/", displayName = "${t.title}.flac",
        )

    /**
     * Feeds the first PagingData into a bare presenter and waits for the first page update. It
     * then cancels the collecting job, because `runBlocking` would otherwise wait on that child,
     * and reads the titles from the snapshot.
     */
    private fun songs(sort: SongSort): List<String> = runBlocking {
        val presenter = object : PagingDataPresenter<Track>(coroutineContext) {
            // Events are ignored because only `snapshot()` is read.
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<Track>) {}
        }
        val job = launch { presenter.collectFrom(library.songs(sort).first()) }
        presenter.onPagesUpdatedFlow.first()
        job.cancel()
        presenter.snapshot().items.map { it.title }
    }

    @Test
    fun scannedLibraryReadsBackAsAlbumsArtistsGenresAndSearch() = runBlocking {
        val albums = library.albums.first()
        assertEquals(listOf("Abbey Road", "La Vie en rose"), albums.map { it.title })
        // Abbey Road has 2 tracks because the missing "Gone" is not counted.
        assertEquals(listOf(2, 1), albums.map { it.trackCount })
        // The album year comes from the first Abbey Road tag, 1969.
        assertEquals(1969, albums[0].year)
        assertEquals(listOf("The Beatles", "Édith Piaf"), library.artists.first().map { it.name })
        // "rock " and "Rock" merge into one genre with 2 tracks, shown under the name "Rock".
        assertEquals(listOf("Chanson" to 1, "Rock" to 2), library.genres.first().map { it.name to it.trackCount })
        // Looking up "ROCK" in capitals finds the same genre.
        assertEquals(listOf("Come Together", "Something"), library.genreTracks("ROCK").first().map { it.title })
        assertEquals(listOf("Come Together", "Something"), library.albumTracks(albums[0].id).first().map { it.title })
        assertEquals(3, library.trackCount.first())
        // The year set by the rescan is what reads back.
        assertEquals(1969, library.track(id("Something")).first()!!.year)

        // "edith" without the accent finds "Édith Piaf" and her album.
        val byName = library.search("edith").first()
        assertEquals(listOf("Édith Piaf"), byName.artists.map { it.name })
        assertEquals(listOf("La Vie en rose"), byName.albums.map { it.title })
        assertEquals(listOf("Hymne à l'amour"), library.search("AMOUR").first().tracks.map { it.title })
        // Results follow the order of the requested ids, and the unknown "x" is skipped.
        assertEquals(listOf("Something", "Come Together"), library.tracksByIds(listOf(id("Something"), "x", id("Come Together"))).map { it.title })

        // A confirmed album match puts its cover first; the first track's own art stays the fallback.
        RoomMusicMatchRepository(db, clock).upsertAlbumMatch(
            AlbumMatch(albumId = albums[0].id, status = MatchStatus.AutoMatched, coverArtLocalPath = "/covers/abbey.jpg"),
        )
        val artwork = library.album(albums[0].id).first()!!.artwork
        assertEquals("file:///covers/abbey.jpg" to "content://media/${"Come Together".hashCode()}", artwork.uri to artwork.fallbackUri)
    }

    @Test
    fun songsPageInEverySort() = runBlocking {
        val history = RoomHistoryRepository(db, clock)
        // "Hymne à l'amour" is played twice and "Something" once, which sets the MostPlayed order.
        // "Come Together" is never played and comes last.
        repeat(2) { history.record(PlaySession(id("Hymne à l'amour"), 5_000, 180_000, 180_000, completed = true, skipped = false)) }
        history.record(PlaySession(id("Something"), 6_000, 180_000, 180_000, completed = true, skipped = false))
        val userData = RoomUserDataRepository(db, clock)
        userData.setRating(id("Something"), Rating.ofStars(4))
        userData.setRating(id("Come Together"), Rating.ofStars(2))

        assertEquals(listOf("Come Together", "Hymne à l'amour", "Something"), songs(SongSort.Title))
        assertEquals(listOf("Come Together", "Something", "Hymne à l'amour"), songs(SongSort.Artist))
        // Newest first by date added: 3,000, then 2,000, then 1,000.
        assertEquals(listOf("Come Together", "Something", "Hymne à l'amour"), songs(SongSort.RecentlyAdded))
        assertEquals(listOf("Hymne à l'amour", "Something", "Come Together"), songs(SongSort.MostPlayed))
        // Four stars comes before two stars, and the unrated track comes last.
        assertEquals(listOf("Something", "Come Together", "Hymne à l'amour"), songs(SongSort.Rating))
    }

    @Test
    fun playlistsAreCreatedFilledReorderedRenamedAndDeleted() = runBlocking {
        val playlists = RoomPlaylistRepository(db, clock)
        // A blank name is accepted. The playlist is given a name later by `rename`.
        val playlist = playlists.create("  ")
        // The unknown "x" is skipped, leaving Come Together and Something. Hymne is then appended
        // after them.
        playlists.addTracks(playlist, listOf(id("Come Together"), "x", id("Something")))
        playlists.addTracks(playlist, listOf(id("Hymne à l'amour")))
        // Moving index 0 to index 2 turns [Come Together, Something, Hymne] into [Something,
        // Hymne, Come Together].
        playlists.move(playlist, 0, 2)
        assertEquals(listOf("Something", "Hymne à l'amour", "Come Together"), library.playlistTracks(playlist).first().map { it.title })
        // Removes Hymne, which is at index 1.
        playlists.removeAt(playlist, 1)
        // The name is trimmed, so it is stored as "Evening".
        playlists.rename(playlist, " Evening ")
        assertEquals(listOf("Evening" to 2), library.playlists.first().map { it.name to it.trackCount })
        assertEquals(listOf("Something", "Come Together"), library.playlistTracks(playlist).first().map { it.title })
        // After the removal, positions are renumbered with no gap.
        assertEquals(listOf(0, 1), db.playlistDao().entries(playlist.toLong()).map { it.position })

        playlists.delete(playlist)
        assertEquals(emptyList<Any>(), library.playlists.first())
        // Deleting the playlist also deletes its entries.
        assertEquals(emptyList<Any>(), db.playlistDao().entries(playlist.toLong()))
    }

    @Test
    fun ratingsFavouritesNotesAndHistoryShowOnTracksAndAlbums() = runBlocking {
        val userData = RoomUserDataRepository(db, clock)
        val something = id("Something")
        userData.setRating(something, Rating.fromStored(7)!!)
        userData.setFavorite(something, true)
        // Notes are stored trimmed.
        userData.setNotes(something, "  live take  ")
        // The two sessions give one play and one skip. Both are kept as events, and `lastPlayedMs`
        // takes the later start, 9,000.
        RoomHistoryRepository(db, clock).record(PlaySession(something, 8_000, 20_000, 180_000, completed = false, skipped = true))
        RoomHistoryRepository(db, clock).record(PlaySession(something, 9_000, 180_000, 180_000, completed = true, skipped = true))

        val data = library.track(something).first()!!.userData
        assertEquals(listOf<Any?>(Rating.fromStored(7), true, "live take", 1, 1, 9_000L),
            listOf(data.rating, data.favorite, data.notes, data.playCount, data.skipCount, data.lastPlayedMs))
        assertEquals("live take", userData.notes(something))
        assertEquals(2, db.userDataDao().eventCount(something.toLong()))
        assertEquals(listOf("Something"), library.favoriteTracks.first().map { it.title })
        assertEquals(listOf("Something"), library.recentlyPlayed.first().map { it.title })

        // Blank notes clear the note, so it reads back as null.
        userData.setNotes(something, " ")
        assertNull(userData.notes(something))

        // The first album in the list is Abbey Road.
        val album = library.albums.first().first()
        userData.setAlbumRating(album.id, Rating.ofStars(5))
        userData.setAlbumFavorite(album.id, true)
        userData.setAlbumNotes(album.id, "first pressing")
        val albumData = library.favoriteAlbums.first().single().userData
        assertEquals(listOf<Any?>(Rating.ofStars(5), true, "first pressing"), listOf(albumData.rating, albumData.favorite, albumData.notes))
    }

    @Test
    fun savedQueueIsReplacedAndRestoredWithItsIndexClamped() = runBlocking {
        val queue = RoomQueueStore(db, clock)
        assertNull(queue.load())
        queue.save(QueueSnapshot(listOf("1", "2", "3"), 0, 0, shuffle = false, repeat = RepeatMode.Off))
        // The second save replaces the first. The unknown "x" is dropped, the index 7 is clamped
        // to 1 (the last of the two ids left), and the position and modes are kept.
        queue.save(QueueSnapshot(listOf("3", "x", "1"), 7, 42_000, shuffle = true, repeat = RepeatMode.entries.last()))
        assertEquals(QueueSnapshot(listOf("3", "1"), 1, 42_000, true, RepeatMode.entries.last()), queue.load())
    }
}
