/*
 * Runs the metadata, cloud, licence and AI clients against a local StubServer, with one service
 * per test. Most tests write endpoint settings into the Endpoints shared preferences through
 * endpoints(). They read the settings back with Endpoints.read and build each client from the URLs
 * that result, so every request reaches the stub. Failure cases mount a "/failing" route on the
 * same stub and point a second client at it. The artwork tests share one FileArtworkCacheStore in
 * a temporary directory, and the stub is closed after each test.
 */
package app.talnoto.core.metadata

import android.app.Application
import android.content.Context
import app.talnoto.core.data.ai.SuggestedTrack
import app.talnoto.core.data.ai.SuggestionResult
import app.talnoto.core.data.artwork.FileArtworkCacheStore
import app.talnoto.core.data.cloud.CloudConnection
import app.talnoto.core.data.cloud.CloudError
import app.talnoto.core.data.cloud.CloudRepository
import app.talnoto.core.data.cloud.CloudRepositoryStreamResolver
import app.talnoto.core.data.cloud.CloudResult
import app.talnoto.core.data.license.ActivationResult
import app.talnoto.core.data.license.KeyCheck
import app.talnoto.core.data.license.LicenseConfig
import app.talnoto.core.data.license.LicenseRepository
import app.talnoto.core.data.music.AlbumCredit
import app.talnoto.core.data.music.AlbumQuery
import app.talnoto.core.data.music.RecordingRef
import app.talnoto.core.data.video.CreditRole
import app.talnoto.core.data.video.ExternalId
import app.talnoto.core.data.video.ImageKind
import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.data.video.MovieQuery
import app.talnoto.core.data.video.SeriesQuery
import app.talnoto.os.SharedPrefsCloudConnectionStore
import app.talnoto.os.SharedPrefsLicenseStore
import app.talnoto.stubs.StubResponse
import app.talnoto.stubs.StubServer
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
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
    /**
     * JUnit builds a new instance for each test, so each test gets its own StubServer, and stop()
     * closes it afterwards; routes mounted under /failing are therefore seen only by the test that
     * mounts them.
     */
    private val stub = StubServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The cover and poster fetchers write their files into this fresh temporary directory, and the
     * tests read those files back by the returned path.
     */
    private val cache = FileArtworkCacheStore(Files.createTempDirectory("artwork").toString())

    @After
    fun stop() = stub.close()

    /**
     * Stores each key/value pair, then builds Endpoints from what is stored. With no pairs nothing
     * is written, and the unset test expects the result to equal Endpoints().
     */
    private fun endpoints(vararg settings: Pair<String, String>): Endpoints {
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences(Endpoints.PREFS, Context.MODE_PRIVATE).edit()
            .apply { settings.forEach { (key, value) -> putString(key, value) } }.commit()
        return Endpoints.read(context)
    }

    @Test
    fun aReleaseIsFoundLookedUpAndItsCoverCached() = runBlocking {
        // Only the stub base URL is set here; at.musicBrainz and at.coverArtArchive are both
        // derived from it, for example the base plus "/musicbrainz/ws/2".
        val at = endpoints(Endpoints.KEY_STUB_BASE_URL to stub.baseUrl)
        val musicBrainz = MusicBrainzProvider(baseUrl = at.musicBrainz)
        // The query carries a "(Deluxe Edition)" suffix and a "feat." artist, yet exactly one
        // release titled "Northern Lights" with 5 tracks is expected back.
        val found = musicBrainz.searchAlbum(AlbumQuery("Northern Lights (Deluxe Edition)", "Aurora Fields feat. Mara Lind", 2011))
        assertEquals(listOf("Northern Lights" to 5), found.map { it.title to it.trackCount })
        // A title that matches nothing, with an empty artist, yields an empty list rather than an
        // error or null.
        assertEquals(emptyList<Any>(), musicBrainz.searchAlbum(AlbumQuery("Zzqx Blorp", "")))

        val release = musicBrainz.getRelease(found[0].releaseMbid)!!
        // The recording MBID is copied from the result itself, so only the title and the two
        // numbers are pinned for the fourth recording.
        assertEquals(RecordingRef(release.recordings[3].recordingMbid, "Polar Night", 1, 2), release.recordings[3])
        // discCount is turned into a string so that all five release fields can be compared as a
        // single list.
        assertEquals(listOf("Polar Records", "POL 101", "Album", "CD", "2"),
            listOf(release.label, release.catalogNumber, release.releaseType, release.mediaFormat, "${release.discCount}"))
        assertEquals(listOf(AlbumCredit("producer", "Mara Lind"), AlbumCredit("engineer", "Tom Berg")), release.credits)

        val cover = CoverArtArchiveFetcher(cache, baseUrl = at.coverArtArchive)
        // The returned path must name a cached file whose bytes equal stubs/stub-image.png
        // exactly.
        val path = cover.fetchFrontCover(release.releaseMbid, release.releaseGroupMbid)!!
        assertTrue(File(path).readBytes().contentEquals(File("stubs/stub-image.png").readBytes()))
        // An unknown release MBID passed on its own, without a release group, gives null instead
        // of a path.
        assertNull(cover.fetchFrontCover("a7b91c04-6e2d-4f38-8a5c-0d3e7f9b1c03"))
    }

    @Test
    fun aMovieAndASeriesAreFoundWithTheirDetails() = runBlocking {
        // The TMDB client needs a token, so one is stored next to the base URL; without it the
        // client reports itself unconfigured.
        val at = endpoints(Endpoints.KEY_STUB_BASE_URL to stub.baseUrl, Endpoints.KEY_TMDB_TOKEN to "stub-token")
        val tmdb = TmdbVideoMetadataProvider(at.tmdbToken, baseUrl = at.tmdb)
        // single() fails the test unless the search returns exactly one movie.
        val movie = tmdb.searchMovie(MovieQuery("The Lighthouse Keeper", 2014)).single()
        val details = tmdb.getMovie(movie.id)!!
        // The details carry a title that differs from the searched one, so the check pins what
        // getMovie returns, not the query.
        assertEquals("Il guardiano del faro" to 104, details.title to details.runtimeMinutes)
        assertEquals(listOf("Anna Ross", "Pietro Valli", "Elena Sarti"), details.credits.map { it.name })
        // The poster path from the details is fetched against at.tmdbImages into the shared cache,
        // and the test only requires that a file exists.
        val poster = TmdbArtworkFetcher(cache, imageBaseUrl = at.tmdbImages).fetch(ImageKind.Poster, details.posterPath!!)
        assertTrue(File(poster!!).isFile)

        // A lower-case title with no year still has to find exactly one series.
        val show = tmdb.searchSeries(SeriesQuery("quiet valley", null)).single()
        val series = tmdb.getSeries(show.id)!!
        // Both the listed season numbers and totalSeasons are checked, here seasons 1 and 2 and a
        // total of 2.
        assertEquals(listOf(1, 2) to 2, series.seasons.map { it.number } to series.totalSeasons)
        assertEquals(MediaCredit(CreditRole.Cast, "Marco Doria", "Dottor Gallo", "/marco-doria.png", 0), series.credits[1])
        assertEquals(2, tmdb.getSeason(show.id, 2)!!.episodeCount)
        assertEquals("Addio", tmdb.getEpisode(show.id, 2, 2)!!.title)
        // An id the stub does not know gives null rather than an exception.
        assertNull(tmdb.getMovie(ExternalId("tmdb", "999")))
    }

    @Test
    fun unsetTheClientsKeepTheRealHostsAndTmdbStaysUnconfigured() = runBlocking {
        // With nothing stored, the endpoints equal the defaults and the TMDB token is unset, so
        // the provider is not configured.
        val at = endpoints()
        assertEquals(Endpoints(), at)
        assertFalse(TmdbVideoMetadataProvider(at.tmdbToken).isConfigured)
        val own = endpoints(Endpoints.KEY_STUB_BASE_URL to stub.baseUrl, Endpoints.KEY_TMDB to "https://tmdb.example/3")
        assertEquals("${stub.baseUrl}/musicbrainz/ws/2" to "https://tmdb.example/3", own.musicBrainz to own.tmdb)
    }

    @Test
    fun serverErrorsAreRetriedThenGiveAnEmptyAnswer() = runBlocking {
        var calls = 0
        // Every request gets a 503 with an empty body, and the handler counts how often it is hit.
        stub.mount("/failing") { calls++; StubResponse(503, ByteArray(0)) }
        val tmdb = TmdbVideoMetadataProvider("stub-token", baseUrl = "${stub.baseUrl}/failing/3")
        assertEquals(emptyList<Any>(), tmdb.searchMovie(MovieQuery("The Lighthouse Keeper", null)))
        // Three calls means one first try plus two retries, after which searchMovie gives an empty
        // list instead of throwing.
        assertEquals(3, calls)
    }

    @Test
    fun stationsAreFoundByNameCountryAndTagAndAClickIsCounted() = runBlocking {
        val radio = RadioBrowserSearchProvider(baseUrl = endpoints(Endpoints.KEY_STUB_BASE_URL to stub.baseUrl).radioBrowser)
        val laguna = radio.searchByName("laguna").single()
        assertEquals(listOf("jazz", "smooth jazz") to "IT", laguna.tags to laguna.countryCode)
        // The station's stream URL must serve a non-empty body from the stub.
        assertTrue(download(laguna.streamUrl).isNotEmpty())
        // limit = 2 caps the country search, and the expected names also fix the order in which
        // stations come back.
        assertEquals(listOf("Radio Laguna Jazz", "Onda Classica Milano"), radio.searchByCountry("Italy", limit = 2).map { it.name })
        assertEquals(listOf("Harbour Rock FM"), radio.searchByTag("rock").map { it.name })
        assertEquals(laguna, radio.stationByUuid(laguna.uuid))
        radio.registerClick(laguna.uuid)
        // registerClick has to reach the stub, which counts clicks per station uuid.
        assertEquals(1, stub.radioBrowser.clicks(laguna.uuid))
        // lastRequestFailed stays false after a run of successful calls and turns true below once
        // a request gets a 503.
        assertFalse(radio.lastRequestFailed)

        stub.mount("/failing") { StubResponse(503, ByteArray(0)) }
        val down = RadioBrowserSearchProvider(baseUrl = "${stub.baseUrl}/failing")
        assertEquals(emptyList<Any>(), down.searchByTag("rock"))
        assertTrue(down.lastRequestFailed)
    }

    @Test
    fun aPublicLinkIsListedKeptAndItsFilesStreamed() = runBlocking {
        // The pCloud hosts are derived from the stub base URL.
        val provider = PCloudProvider(hostsOverride = endpoints(Endpoints.KEY_STUB_BASE_URL to stub.baseUrl).pCloudHosts)
        val cloud = CloudRepository(provider, SharedPrefsCloudConnectionStore(app))
        // A bare code that is not a public link is refused as InvalidLink.
        assertEquals(CloudResult.Err(CloudError.InvalidLink), cloud.connectWithLink("NoSuchLink00"))
        assertEquals(CloudResult.Ok(Unit), cloud.connectWithLink("https://u.pcloud.link/publink/show?code=StubLink0Concerto"))
        // list(null) lists the root of the linked folder.
        val root = (cloud.list(null) as CloudResult.Ok).value
        assertEquals(listOf("Bis", "01 - Alba.wav", "02 - Meriggio.wav"), root.entries.map { it.name })
        // The first root entry, the folder "Bis", is listed by its own id.
        val bis = (cloud.list(root.entries[0].id) as CloudResult.Ok).value
        assertEquals(listOf("03 - Notte.wav"), bis.entries.map { it.name })

        // A second repository with a new store must load the same connection that the first one
        // saved.
        val again = CloudRepository(provider, SharedPrefsCloudConnectionStore(app))
        assertEquals(cloud.connection.value, again.connection.value)
        // The stream URL is resolved through the second repository, so the persisted connection
        // alone has to be enough to download the file.
        val url = CloudRepositoryStreamResolver(again).resolve(bis.entries[0].id)!!
        assertTrue(download(url).contentEquals(File("stubs/pcloud/Concerto/Bis/03 - Notte.wav").readBytes()))
    }

    @Test
    fun anAccountLogsInAfterItsSecondFactorAndAWrongPasswordIsRefused() = runBlocking {
        val provider = PCloudProvider(hostsOverride = endpoints(Endpoints.KEY_STUB_BASE_URL to stub.baseUrl).pCloudHosts)
        val cloud = CloudRepository(provider, SharedPrefsCloudConnectionStore(app))
        // A wrong password gives BadLogin. The right password without a code gives
        // TwoFactorRequired, and only the third call, which adds the code, connects.
        assertEquals(CloudResult.Err(CloudError.BadLogin), cloud.connectWithAccount("listener@example.com", "wrong"))
        assertEquals(CloudResult.Err(CloudError.TwoFactorRequired), cloud.connectWithAccount("listener@example.com", "stub-password"))
        // The address is padded with spaces here and the login still succeeds.
        assertEquals(CloudResult.Ok(Unit), cloud.connectWithAccount(" listener@example.com ", "stub-password", "246810"))
        val root = (cloud.list(null) as CloudResult.Ok).value
        assertEquals(listOf("Concerto", "Demo.wav"), root.entries.map { it.name })
        assertTrue(cloud.streamUrl(root.entries[1].id) is CloudResult.Ok)

        // A saved account connection with a token the stub does not accept is set up next.
        SharedPrefsCloudConnectionStore(app).save(CloudConnection.Account("old-token", "listener@example.com", "${stub.baseUrl}/pcloud"))
        val stale = CloudRepository(provider, SharedPrefsCloudConnectionStore(app))
        // Listing with that token yields SessionExpired, and the stored connection is then
        // cleared, so load() returns null.
        assertEquals(CloudResult.Err(CloudError.SessionExpired), stale.list(null))
        assertNull(SharedPrefsCloudConnectionStore(app).load())
    }

    @Test
    fun anyKeyIsUnknownToTheLicenceServerAndTheTrialStaysAsItWas() = runBlocking {
        val verifier = GumroadLicenseVerifier(endpoint = endpoints(Endpoints.KEY_STUB_BASE_URL to stub.baseUrl).gumroad)
        val license = LicenseRepository(SharedPrefsLicenseStore(app), verifier, LicenseConfig("product", "https://buy.invalid", "5 €"))
        // The trial state is captured before activation so it can be compared after a refused key.
        val trial = license.state.value
        assertEquals(ActivationResult.UnknownKey, license.activate("TALNOTO-1234-5678"))
        assertEquals(trial, license.state.value)
        // A refused key is not stored.
        assertNull(SharedPrefsLicenseStore(app).load().key)

        stub.mount("/failing") { StubResponse(500, """{"success":false}""".toByteArray()) }
        // A 500 answer maps to Unavailable, not UnknownKey, so a server failure is kept apart from
        // a key the server rejects.
        assertEquals(KeyCheck.Unavailable, GumroadLicenseVerifier(endpoint = "${stub.baseUrl}/failing").verify("product", "KEY", false))
    }

    @Test
    fun anAiRequestIsAnsweredWithTracksThatFitItsWords() = runBlocking {
        // Only the key is stored; the model comes from the defaults.
        val at = endpoints(Endpoints.KEY_STUB_BASE_URL to stub.baseUrl, Endpoints.KEY_GEMINI_KEY to "stub-key")
        val answer = GeminiSimilarTracksProvider(at.geminiKey, at.geminiModel, at.gemini).suggest("winter night", 80)
        val tracks = (answer as SuggestionResult.Success).tracks
        // Only the first two suggestions are compared, in order.
        assertEquals(listOf(SuggestedTrack("Aurora Fields", "Polar Night"), SuggestedTrack("Aurora Fields", "Northern Lights")), tracks.take(2))
    }

    @Test
    fun aiProviderWithoutKeyIsNotConfiguredAndEachFailureIsNamed() = runBlocking {
        val unset = GeminiSimilarTracksProvider(endpoints().geminiKey)
        assertFalse(unset.isConfigured())
        // Without a key, suggest answers NotConfigured.
        assertEquals(SuggestionResult.NotConfigured, unset.suggest("jazz", 80))

        // The handler takes one reply per request. For the four results to line up, each suggest
        // call must consume exactly one reply, so none of these answers is retried. The statuses
        // 429, 400 with an invalid-key message, 404, and 200 with prose instead of tracks map to
        // RateLimited, InvalidKey, ModelUnavailable and BadResponse.
        val replies = ArrayDeque(
            listOf(
                StubResponse(429, ByteArray(0)),
                StubResponse(400, """{"error":{"message":"API key not valid. Please pass a valid API key."}}""".toByteArray()),
                StubResponse(404, ByteArray(0)),
                StubResponse(200, """{"candidates":[{"content":{"parts":[{"text":"Sure! Here are"}]}}]}""".toByteArray()),
            ),
        )
        stub.mount("/failing") { replies.removeFirst() }
        val gemini = GeminiSimilarTracksProvider("stub-key", baseUrl = "${stub.baseUrl}/failing")
        val results = List(4) { gemini.suggest("jazz", 80) }
        assertEquals(
            listOf(SuggestionResult.RateLimited, SuggestionResult.InvalidKey, SuggestionResult.ModelUnavailable, SuggestionResult.BadResponse),
            results,
        )
        // Every request through this client throws an IOException, and suggest reports that as
        // NetworkError.
        val offline = OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build()
        assertEquals(SuggestionResult.NetworkError, GeminiSimilarTracksProvider("stub-key", client = offline).suggest("jazz", 80))
    }

    /**
     * Fetches a URL and returns its whole body; use closes the response.
     */
    private fun download(url: String): ByteArray = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body.bytes() }
}
