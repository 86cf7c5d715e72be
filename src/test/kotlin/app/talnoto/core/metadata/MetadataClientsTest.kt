package app.talnoto.core.metadata

import android.app.Application
import android.content.Context
import app.talnoto.core.data.artwork.FileArtworkCacheStore
import app.talnoto.core.data.music.AlbumCredit
import app.talnoto.core.data.music.AlbumQuery
import app.talnoto.core.data.music.RecordingRef
import app.talnoto.core.data.video.CreditRole
import app.talnoto.core.data.video.ExternalId
import app.talnoto.core.data.video.ImageKind
import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.data.video.MovieQuery
import app.talnoto.core.data.video.SeriesQuery
import app.talnoto.stubs.StubResponse
import app.talnoto.stubs.StubServer
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MetadataClientsTest {
    private val stub = StubServer()
    private val cache = FileArtworkCacheStore(Files.createTempDirectory("artwork").toString())

    @After
    fun stop() = stub.close()

    private fun endpoints(vararg settings: Pair<String, String>): Endpoints {
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences(Endpoints.PREFS, Context.MODE_PRIVATE).edit()
            .apply { settings.forEach { (key, value) -> putString(key, value) } }.commit()
        return Endpoints.read(context)
    }

    @Test
    fun aReleaseIsFoundLookedUpAndItsCoverCached() = runBlocking {
        val at = endpoints(Endpoints.KEY_STUB_BASE_URL to stub.baseUrl)
        val musicBrainz = MusicBrainzProvider(baseUrl = at.musicBrainz)
        val found = musicBrainz.searchAlbum(AlbumQuery("Northern Lights (Deluxe Edition)", "Aurora Fields feat. Mara Lind", 2011))
        assertEquals(listOf("Northern Lights" to 5), found.map { it.title to it.trackCount })
        assertEquals(emptyList<Any>(), musicBrainz.searchAlbum(AlbumQuery("Zzqx Blorp", "")))

        val release = musicBrainz.getRelease(found[0].releaseMbid)!!
        assertEquals(RecordingRef(release.recordings[3].recordingMbid, "Polar Night", 1, 2), release.recordings[3])
        assertEquals(listOf("Polar Records", "POL 101", "Album", "CD", "2"),
            listOf(release.label, release.catalogNumber, release.releaseType, release.mediaFormat, "${release.discCount}"))
        assertEquals(listOf(AlbumCredit("producer", "Mara Lind"), AlbumCredit("engineer", "Tom Berg")), release.credits)

        val cover = CoverArtArchiveFetcher(cache, baseUrl = at.coverArtArchive)
        val path = cover.fetchFrontCover(release.releaseMbid, release.releaseGroupMbid)!!
        assertTrue(File(path).readBytes().contentEquals(File("stubs/stub-image.png").readBytes()))
        assertNull(cover.fetchFrontCover("a7b91c04-6e2d-4f38-8a5c-0d3e7f9b1c03"))
    }

    @Test
    fun aMovieAndASeriesAreFoundWithTheirDetails() = runBlocking {
        val at = endpoints(Endpoints.KEY_STUB_BASE_URL to stub.baseUrl, Endpoints.KEY_TMDB_TOKEN to "stub-token")
        val tmdb = TmdbVideoMetadataProvider(at.tmdbToken, baseUrl = at.tmdb)
        val movie = tmdb.searchMovie(MovieQuery("The Lighthouse Keeper", 2014)).single()
        val details = tmdb.getMovie(movie.id)!!
        assertEquals("Il guardiano del faro" to 104, details.title to details.runtimeMinutes)
        assertEquals(listOf("Anna Ross", "Pietro Valli", "Elena Sarti"), details.credits.map { it.name })
        val poster = TmdbArtworkFetcher(cache, imageBaseUrl = at.tmdbImages).fetch(ImageKind.Poster, details.posterPath!!)
        assertTrue(File(poster!!).isFile)

        val show = tmdb.searchSeries(SeriesQuery("quiet valley", null)).single()
        val series = tmdb.getSeries(show.id)!!
        assertEquals(listOf(1, 2) to 2, series.seasons.map { it.number } to series.totalSeasons)
        assertEquals(MediaCredit(CreditRole.Cast, "Marco Doria", "Dottor Gallo", "/marco-doria.png", 0), series.credits[1])
        assertEquals(2, tmdb.getSeason(show.id, 2)!!.episodeCount)
        assertEquals("Addio", tmdb.getEpisode(show.id, 2, 2)!!.title)
        assertNull(tmdb.getMovie(ExternalId("tmdb", "999")))
    }

    @Test
    fun unsetTheClientsKeepTheRealHostsAndTmdbStaysUnconfigured() = runBlocking {
        val at = endpoints()
        assertEquals(Endpoints(), at)
        assertFalse(TmdbVideoMetadataProvider(at.tmdbToken).isConfigured)
        val own = endpoints(Endpoints.KEY_STUB_BASE_URL to stub.baseUrl, Endpoints.KEY_TMDB to "https://tmdb.example/3")
        assertEquals("${stub.baseUrl}/musicbrainz/ws/2" to "https://tmdb.example/3", own.musicBrainz to own.tmdb)
    }

    @Test
    fun serverErrorsAreRetriedThenGiveAnEmptyAnswer() = runBlocking {
        var calls = 0
        stub.mount("/failing") { calls++; StubResponse(503, ByteArray(0)) }
        val tmdb = TmdbVideoMetadataProvider("stub-token", baseUrl = "${stub.baseUrl}/failing/3")
        assertEquals(emptyList<Any>(), tmdb.searchMovie(MovieQuery("The Lighthouse Keeper", null)))
        assertEquals(3, calls)
    }
}
