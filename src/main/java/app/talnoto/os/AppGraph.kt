/*
 * Builds the app's single object graph and drives scanning and matching. One Room database feeds
 * the library, playlist, history, queue and match repositories, and the players and scanner share
 * those. Each network client gets its address, token or key from the endpoints read at
 * construction. Kotlin runs these property initializers top to bottom, so every value is declared
 * after the ones it takes. startAutoScan or scheduleScan launches a delayed job on the shared
 * scope, and scanAndMatch then runs the scan, album matching and video matching, one run at a time
 * under a mutex.
 */
package app.talnoto.os

import android.content.Context
import android.content.Intent
import app.talnoto.core.appearance.DataStoreAppearanceRepository
import app.talnoto.core.appearance.DataStoreLibraryPreferences
import app.talnoto.core.appearance.DataStoreNavigationChoiceStore
import app.talnoto.core.appearance.DataStorePlaybackPreferences
import app.talnoto.core.artwork.ArtworkProvider
import app.talnoto.core.artwork.BitmapArtworkProvider
import app.talnoto.core.common.Clock
import app.talnoto.core.data.LibraryScanner
import app.talnoto.core.data.ai.AiPlaylistBuilder
import app.talnoto.core.data.artwork.FileArtworkCacheStore
import app.talnoto.core.data.cloud.CloudRepository
import app.talnoto.core.data.cloud.CloudRepositoryStreamResolver
import app.talnoto.core.data.license.LicenseConfig
import app.talnoto.core.data.license.LicenseRepository
import app.talnoto.core.data.music.AlbumRecognizer
import app.talnoto.core.data.music.EditorialMetadataProvider
import app.talnoto.core.data.music.MatchProgress
import app.talnoto.core.data.music.MusicMatchOrchestrator
import app.talnoto.core.data.music.MusicMatcher
import app.talnoto.core.data.music.NoEditorialMetadataProvider
import app.talnoto.core.data.navigation.DefaultNavigationDrive
import app.talnoto.core.data.navigation.NavigationCatalog
import app.talnoto.core.data.radio.DefaultRadioRepository
import app.talnoto.core.data.radio.FileRadioStationStore
import app.talnoto.core.data.video.NoMetadataProvider
import app.talnoto.core.data.video.VideoMatchOrchestrator
import app.talnoto.core.data.video.VideoMatcher
import app.talnoto.core.database.RoomHistoryRepository
import app.talnoto.core.database.RoomLibraryRepository
import app.talnoto.core.database.RoomMusicMatchRepository
import app.talnoto.core.database.RoomPlaylistRepository
import app.talnoto.core.database.RoomQueueStore
import app.talnoto.core.database.RoomUserDataRepository
import app.talnoto.core.database.RoomVideoMatchRepository
import app.talnoto.core.database.RoomVideoProgressStore
import app.talnoto.core.database.RoomVideoRepository
import app.talnoto.core.database.TalnoToDatabase
import app.talnoto.core.metadata.CoverArtArchiveFetcher
import app.talnoto.core.metadata.Endpoints
import app.talnoto.core.metadata.GeminiSimilarTracksProvider
import app.talnoto.core.metadata.GumroadLicenseVerifier
import app.talnoto.core.metadata.MusicBrainzProvider
import app.talnoto.core.metadata.PCloudProvider
import app.talnoto.core.metadata.RadioArtworkFetcher
import app.talnoto.core.metadata.RadioBrowserSearchProvider
import app.talnoto.core.metadata.TmdbArtworkFetcher
import app.talnoto.core.metadata.TmdbVideoMetadataProvider
import app.talnoto.core.playback.AndroidVideoCapabilities
import app.talnoto.core.playback.AudioManagerVolumeControl
import app.talnoto.core.playback.PlaybackRepositoryImpl
import app.talnoto.core.playback.VideoPlayerHost
import app.talnoto.core.scanner.MediaStoreLibraryScanner
import app.talnoto.core.scanner.SidecarLyricsRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The app's composition root: builds every repository, client and player once and joins them.
 * The network clients connect where [Endpoints.read] points them.
 */
class AppGraph(context: Context) {
    /**
     * Read once; every network client below takes its base address, token or key from this one
     * value.
     */
    private val endpoints = Endpoints.read(context)

    /**
     * One clock for the match repositories, the matchers and the video progress, so their
     * timestamps come from the same source.
     */
    val clock: Clock = Clock.System

    /** Lives as long as the process; Main, as the players need. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The one database instance; all the Room repositories and the scanner share it.
     */
    private val db = TalnoToDatabase.create(context)

    val library = RoomLibraryRepository(db)
    val videos = RoomVideoRepository(db)
    val playlists = RoomPlaylistRepository(db)
    val userData = RoomUserDataRepository(db)
    val history = RoomHistoryRepository(db)
    val queueStore = RoomQueueStore(db)
    val musicMatches = RoomMusicMatchRepository(db, clock)
    val videoMatches = RoomVideoMatchRepository(db, clock)
    val videoProgress = RoomVideoProgressStore(db, clock)

    val appearance = DataStoreAppearanceRepository(context)
    val libraryPreferences = DataStoreLibraryPreferences(context)
    val playbackPreferences = DataStorePlaybackPreferences(context)

    /**
     * Declared before the video player, whose pause callback reads it.
     */
    val playback = PlaybackRepositoryImpl(context, scope, library)

    /** Music pauses when a video starts. */
    val videoPlayer = VideoPlayerHost(context, scope, videoProgress, clock) {
        // Checking isPlaying first means this callback only ever pauses; toggling while paused
        // would start the music instead.
        if (playback.state.value.isPlaying) playback.togglePlayPause()
    }
    val volumeControl = AudioManagerVolumeControl(context)
    val videoCapabilities = AndroidVideoCapabilities()

    /**
     * Writes straight into the shared database, so the Room repositories see what it finds.
     */
    val scanner: LibraryScanner = MediaStoreLibraryScanner(context, db)
    val lyrics = SidecarLyricsRepository(context.contentResolver, library)

    /**
     * One cache folder under filesDir, shared by the radio, album and video artwork fetchers.
     */
    val artworkCacheStore = FileArtworkCacheStore(File(context.filesDir, "artwork").path)
    val artwork: ArtworkProvider = BitmapArtworkProvider(context, RadioArtworkFetcher(artworkCacheStore))

    val musicMetadataProvider = MusicBrainzProvider(baseUrl = endpoints.musicBrainz)
    val albumArtworkFetcher = CoverArtArchiveFetcher(artworkCacheStore, baseUrl = endpoints.coverArtArchive)
    val musicMatcher = MusicMatcher(musicMetadataProvider, musicMatches, clock, albumArtworkFetcher)
    val albumRecognizer = AlbumRecognizer(musicMatcher, musicMatches, albumArtworkFetcher)
    val editorialMetadataProvider: EditorialMetadataProvider = NoEditorialMetadataProvider
    /**
     * Kept private: other code sees only its progress, and its runs start from scanAndMatch.
     */
    private val musicMatching = MusicMatchOrchestrator(library, musicMatches, musicMatcher, albumArtworkFetcher, clock = clock)
    val matchProgress: StateFlow<MatchProgress> = musicMatching.progress

    /** TMDB without a token: nothing to ask, so no provider. */
    val metadataConfigured = endpoints.tmdbToken.isNotBlank()
    /**
     * With a blank or whitespace-only token the matcher gets NoMetadataProvider; the same flag
     * keeps video matching out of scanAndMatch.
     */
    val metadataProvider =
        if (metadataConfigured) TmdbVideoMetadataProvider(endpoints.tmdbToken, baseUrl = endpoints.tmdb) else NoMetadataProvider
    /**
     * Built whatever the token, unlike the metadata provider above.
     */
    val artworkFetcher = TmdbArtworkFetcher(artworkCacheStore, imageBaseUrl = endpoints.tmdbImages)
    val videoMatcher = VideoMatcher(metadataProvider, videoMatches, clock)
    val videoMatching = VideoMatchOrchestrator(videos, videoMatches, videoMatcher, artworkFetcher)

    /**
     * Favorite stations live in a text file under filesDir; the repository works on the shared
     * scope.
     */
    val radio = DefaultRadioRepository(FileRadioStationStore(File(context.filesDir, "radio_favorites.txt")), scope)
    val radioSearchProvider = RadioBrowserSearchProvider(baseUrl = endpoints.radioBrowser)

    /**
     * The saved connection comes from the SharedPreferences store; the stream resolver reads
     * through this same repository.
     */
    val cloud = CloudRepository(PCloudProvider(hostsOverride = endpoints.pCloudHosts), SharedPrefsCloudConnectionStore(context))
    val cloudStreams = CloudRepositoryStreamResolver(cloud)

    /**
     * The license state is kept in SharedPreferences and checked by a verifier at the configured
     * endpoint; the config fixes the product id, the buy link and the price label shown.
     */
    val license = LicenseRepository(
        SharedPrefsLicenseStore(context),
        GumroadLicenseVerifier(endpoint = endpoints.gumroad),
        LicenseConfig(productId = "talnoto", buyUrl = "https://gumroad.com/l/talnoto", priceLabel = "€5"),
    )

    /**
     * The similar-tracks provider gets the key, model and address from the endpoints; the builder
     * also gets the library and playlist repositories.
     */
    val aiPlaylists = AiPlaylistBuilder(
        GeminiSimilarTracksProvider(endpoints.geminiKey, endpoints.geminiModel, endpoints.gemini),
        library,
        playlists,
    )

    /**
     * Built on first use, so the package manager is not queried while the graph starts.
     * getPackageInfo throws for a package that is not installed, and runCatching turns that into
     * false.
     */
    val navigationDrive by lazy {
        DefaultNavigationDrive(
            NavigationCatalog.known,
            isInstalled = { name -> runCatching { context.packageManager.getPackageInfo(name, 0) }.isSuccess },
            launch = { name, miniPlayer ->
                val intent = context.packageManager.getLaunchIntentForPackage(name)
                if (intent != null) {
                    // NEW_TASK lets an activity start from a Context that is not an Activity.
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    // Started after the navigation app, so the mini player opens on top of it;
                    // with no launch intent nothing starts and the lambda returns false.
                    if (miniPlayer) context.startActivity(Intent(context, PipActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                intent != null
            },
            store = DataStoreNavigationChoiceStore(context),
        )
    }

    /**
     * Holds each scanAndMatch run, so a second run waits for the first to finish instead of
     * scanning alongside it.
     */
    private val scanRuns = Mutex()
    /**
     * Only startAutoScan reads or sets this.
     */
    private var autoScanned = false
    /**
     * The job still waiting out its delay, if any; scheduleScan cancels it before scheduling the
     * next.
     */
    private var pendingScan: Job? = null

    /** The scan that opens the app: once per process. */
    fun startAutoScan() {
        if (autoScanned) return
        // Set before scheduling, so a second call returns even if the first scan has not begun.
        autoScanned = true
        scheduleScan(0L)
    }

    /** One scan and matching run after [delayMs], replacing one still waiting; a run in progress goes on. */
    fun scheduleScan(delayMs: Long) {
        // Example: scheduleScan(5000) and another call 2 s later cancel the first wait, giving one
        // run about 7 s after the first call.
        pendingScan?.cancel()
        pendingScan = scope.launch(Dispatchers.Default) {
            delay(delayMs)
            // Launched on scope, not as a child, so cancelling pendingScan later does not stop a
            // run already started; a newer run then waits behind the mutex.
            scope.launch(Dispatchers.Default) { scanAndMatch() }
        }
    }

    /** Scans the library, then matches albums, and videos when TMDB is set up; runs go one at a time. */
    private suspend fun scanAndMatch() = scanRuns.withLock {
        // Matching starts only after scan returns, so it works on what this scan found.
        scanner.scan()
        // A failed pass leaves its albums or videos for the next run.
        runCatching { musicMatching.runIncremental() }
        // Each pass is wrapped on its own, so a failed album pass still lets video matching run.
        if (metadataConfigured) runCatching { videoMatching.runIncremental() }
    }
}
