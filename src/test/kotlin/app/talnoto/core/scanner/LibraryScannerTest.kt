/*
 * Runs MediaStoreLibraryScanner over FakeMediaStore rooted in a temporary folder, then checks the
 * library and video repositories built on the same database. Before each test, setUp writes three
 * WAV tracks across two albums, a cover image, a movie and a series episode. grant() gives the
 * media read permissions, and scan() runs a scan and returns the Completed summary. The tests
 * cover a full scan followed by a rescan, a scan without permission, movie-name parsing, a sidecar
 * LRC file and embedded ID3 lyrics.
 */
package app.talnoto.core.scanner

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.talnoto.core.data.lyrics.EmbeddedLyrics
import app.talnoto.core.data.lyrics.RandomAccessSource
import app.talnoto.core.database.RoomLibraryRepository
import app.talnoto.core.database.RoomVideoRepository
import app.talnoto.core.database.TalnoToDatabase
import app.talnoto.core.model.AudioInfo
import app.talnoto.core.model.LyricsSource
import app.talnoto.core.model.ScanState
import app.talnoto.core.model.ScanSummary
import app.talnoto.stubs.FakeMediaStore
import app.talnoto.stubs.Mp4File
import app.talnoto.stubs.WavFile
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryScannerTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var db: TalnoToDatabase
    private lateinit var scanner: MediaStoreLibraryScanner
    private lateinit var library: RoomLibraryRepository

    @Before
    fun setUp() {
        // FakeMediaStore is rooted at the temporary folder, which is where setUp writes the files
        // below.
        FakeMediaStore.install(folder.root)
        db = TalnoToDatabase.create(app)
        scanner = MediaStoreLibraryScanner(app, db)
        library = RoomLibraryRepository(db)
        val abbeyRoad = File(folder.root, "Music/Abbey Road")
        // Only this track passes a length, 2000 ms. The others use WavFile's default, which the
        // later duration check expects to be 1000 ms.
        WavFile.write(File(abbeyRoad, "01 Come Together.wav"), "Come Together", "The Beatles", "Abbey Road", 1, 1969, "Rock", 2000)
        WavFile.write(File(abbeyRoad, "02 Something.wav"), "Something", "The Beatles", "Abbey Road", 2, 1969, "Rock")
        WavFile.write(File(folder.root, "Music/Piaf/Hymne.wav"), "Hymne à l'amour", "Édith Piaf", "La Vie en rose", genre = "Chanson")
        File(abbeyRoad, "cover.jpg").writeBytes(ByteArray(16))
        Mp4File.write(File(folder.root, "Movies/Arrival (2016).mp4"), 5000, 1280, 720)
        // The episode's name carries the series, season and episode; it is expected as series
        // "Dark" with one episode.
        Mp4File.write(File(folder.root, "Movies/Dark/Dark S01E02 Lies.mp4"), 3000, audioChannels = 0)
    }

    @After
    fun close() = db.close()

    private fun grant() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
    )

    /**
     * The cast fails the test if the scan ends in any state other than Completed.
     */
    private fun scan(): ScanSummary = runBlocking {
        scanner.scan()
        (scanner.state.value as ScanState.Completed).summary
    }

    @Test
    fun scanListsTheFolderThenMarksARemovedFileMissingAndAddsANewOne() = runBlocking {
        grant()
        val first = scan()
        // The first scan adds all 3 tracks and both videos.
        assertEquals(listOf(3, 3, 2), listOf(first.added, first.totalTracks, first.video!!.added))
        val albums = library.albums.first()
        assertEquals(listOf("Abbey Road" to 2, "La Vie en rose" to 1), albums.map { it.title to it.trackCount })
        assertEquals(1969, albums[0].year)
        assertTrue(albums[0].artwork.uri!!.startsWith("content://media/external/images/media/"))
        assertEquals(listOf("The Beatles", "Édith Piaf"), library.artists.first().map { it.name })
        val tracks = library.albumTracks(albums[0].id).first()
        assertEquals(listOf("Come Together" to 2000L, "Something" to 1000L), tracks.map { it.title to it.durationMs })
        assertEquals(AudioInfo("PCM", 128, 8000, 16, 1), tracks[0].audio)

        val videos = RoomVideoRepository(db)
        val movie = videos.movies.first().single()
        assertEquals(listOf<Any?>("Arrival", 2016, 5000L, 1280, "video/avc", "audio/mp4a-latm", 2),
            listOf(movie.title, movie.year, movie.durationMs, movie.width, movie.videoMime, movie.audioMime, movie.audioChannels))
        assertEquals(listOf("Dark" to 1), videos.series.first().map { it.title to it.episodeCount })

        // One track is deleted and a new one written, so the rescan has exactly one file to add
        // and one to mark missing.
        File(folder.root, "Music/Abbey Road/02 Something.wav").delete()
        WavFile.write(File(folder.root, "Music/Abbey Road/03 Maxwell.wav"), "Maxwell's Silver Hammer", "The Beatles", "Abbey Road", 3)
        val second = scan()
        // The total of 3 excludes the missing track: Come Together, the Hymne track and the new
        // Maxwell track.
        assertEquals(listOf(1, 1, 3), listOf(second.added, second.markedMissing, second.totalTracks))
        assertEquals(listOf("Come Together", "Maxwell's Silver Hammer"), library.albumTracks(albums[0].id).first().map { it.title })
    }

    @Test
    fun scanWithoutTheAudioPermissionAsksForIt() = runBlocking {
        // Without grant(), the scan stops at NeedsPermission and writes no tracks.
        scanner.scan()
        assertEquals(ScanState.NeedsPermission, scanner.state.value)
        assertEquals(0, library.trackCount.first())
    }

    @Test
    fun aFilmWhoseNameBeginsLikeACameraFileIsStillAMovie() = runBlocking {
        // This file name begins like a camera file, yet it is still expected as the movie "Vidocq"
        // from 2001.
        Mp4File.write(File(folder.root, "Movies/Vidocq (2001).mp4"), 3000)
        grant()
        scan()
        val movies = RoomVideoRepository(db).movies.first()
        assertEquals(listOf("Arrival" to 2016, "Vidocq" to 2001), movies.map { it.title to it.year }.sortedBy { it.first })
    }

    @Test
    fun lrcBesideATrackIsReadAsSyncedLyrics() = runBlocking {
        // An .lrc file with the track's base name is read as synced lyrics: [00:01.00] becomes
        // 1000 ms and [00:02.50] becomes 2500 ms.
        File(folder.root, "Music/Abbey Road/01 Come Together.lrc").writeText("[00:01.00]Here come old flat top\n[00:02.50]He come grooving up\n")
        grant()
        scan()
        val track = library.search("come together").first().tracks.single()
        val lyrics = SidecarLyricsRepository(app.contentResolver, library).lyricsFor(track.id).first()!!
        assertEquals(LyricsSource.LocalLrc, lyrics.source)
        assertTrue(lyrics.isSynced)
        assertEquals(listOf(1000L, 2500L), lyrics.lines.map { it.timeMs })
    }

    @Test
    fun embeddedLyricsInLittleEndianUtf16AreReadAsWritten() {
        val bom = byteArrayOf(0xFF.toByte(), 0xFE.toByte())
        // USLT frame: encoding 1, language, an empty descriptor, then the text, each behind its own BOM.
        val frame = byteArrayOf(1) + "eng".toByteArray() + bom + byteArrayOf(0, 0) + bom + "Here come old flat top".toByteArray(Charsets.UTF_16LE)
        val tag = "ID3".toByteArray() + byteArrayOf(3, 0, 0, 0, 0, 0, (10 + frame.size).toByte()) +
            "USLT".toByteArray() + byteArrayOf(0, 0, 0, frame.size.toByte(), 0, 0) + frame
        // The reader copies exactly the requested offset and length from the array. read returns
        // null when no lyrics are found, and !! turns that into a failure.
        val lyrics = EmbeddedLyrics.read("t", RandomAccessSource(tag.size.toLong()) { offset, length -> tag.copyOfRange(offset.toInt(), offset.toInt() + length) })
        // The text has to come back exactly as written, with no BOM characters left in it.
        assertEquals(listOf("Here come old flat top"), lyrics!!.lines.map { it.text })
    }
}
