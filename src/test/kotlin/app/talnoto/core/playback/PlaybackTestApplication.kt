package app.talnoto.core.playback

import android.app.Application
import android.net.Uri
import android.os.Looper
import app.talnoto.core.artwork.BitmapArtworkProvider
import app.talnoto.core.common.Clock
import app.talnoto.core.data.artwork.FileArtworkCacheStore
import app.talnoto.core.data.cloud.CloudRepository
import app.talnoto.core.data.cloud.CloudRepositoryStreamResolver
import app.talnoto.core.database.AlbumEntity
import app.talnoto.core.database.ArtistEntity
import app.talnoto.core.database.RoomHistoryRepository
import app.talnoto.core.database.RoomLibraryRepository
import app.talnoto.core.database.RoomQueueStore
import app.talnoto.core.database.TalnoToDatabase
import app.talnoto.core.database.TrackEntity
import app.talnoto.core.metadata.Endpoints
import app.talnoto.core.metadata.PCloudProvider
import app.talnoto.core.metadata.RadioArtworkFetcher
import app.talnoto.core.model.Track
import app.talnoto.os.SharedPrefsCloudConnectionStore
import app.talnoto.stubs.WavFile
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/** The playback service's dependencies as the app joins them, with a licence flag the test flips. */
class PlaybackTestApplication : Application(), PlaybackServiceDependencies {
    val database by lazy { TalnoToDatabase.create(this) }
    val cloud by lazy { CloudRepository(PCloudProvider(hostsOverride = Endpoints.read(this).pCloudHosts), SharedPrefsCloudConnectionStore(this)) }
    override val libraryRepository by lazy { RoomLibraryRepository(database) }
    override val queueStore by lazy { RoomQueueStore(database) }
    override val historyRepository by lazy { RoomHistoryRepository(database) }
    override val artworkProvider by lazy { BitmapArtworkProvider(this, RadioArtworkFetcher(FileArtworkCacheStore(File(cacheDir, "artwork").path))) }
    override val cloudStreams by lazy { CloudRepositoryStreamResolver(cloud) }
    override val clock = Clock.System
    var playbackAllowed = true

    override fun isPlaybackAllowed() = playbackAllowed

    /** Writes a WAV of each length and adds it to the library as the scanner would. */
    fun addTracks(vararg seconds: Double): List<Track> = runBlocking {
        val dao = database.libraryDao()
        val artist = dao.insertArtist(ArtistEntity(name = "Tester", nameKey = "tester", sortKey = "tester"))
        val album = dao.insertAlbum(AlbumEntity(title = "Tones", titleKey = "tones", sortKey = "tones", albumArtistId = artist, year = null))
        val ids = dao.insertTracks(
            seconds.mapIndexed { i, length ->
                val file = WavFile.write(File(filesDir, "tone$i.wav"), durationMs = (length * 1000).toLong())
                TrackEntity(
                    mediaStoreId = null, uri = Uri.fromFile(file).toString(), fingerprint = file.name, title = "Tone $i",
                    sortKey = "tone $i", searchKey = "tone $i", artistId = artist, albumId = album, trackNumber = i + 1,
                    discNumber = 1, durationMs = (length * 1000).toLong(), year = null, genre = null, composer = null,
                    mime = "audio/wav", sizeBytes = file.length(), dateAddedMs = 0, dateModifiedMs = 0,
                    relativePath = "Music/", displayName = file.name,
                )
            },
        )
        libraryRepository.tracksByIds(ids.map(Long::toString))
    }
}

/**
 * Runs the main looper in 10 ms steps of the fake clock, each with 10 ms of real time, so that
 * ExoPlayer's own threads run and the wall clock the play tracker reads keeps pace.
 */
fun runUntil(timeoutMs: Long = 15_000, cond: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    val main = shadowOf(Looper.getMainLooper())
    // A session update stamped after the controller's last command lets its position move on.
    ShadowSystemClock.advanceBy(Duration.ofMillis(1))
    main.idle()
    while (!cond()) {
        check(System.currentTimeMillis() < deadline) { "condition not met within $timeoutMs ms" }
        main.idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
        main.idle()
    }
}

fun runFor(ms: Long) {
    val end = System.currentTimeMillis() + ms
    runUntil { System.currentTimeMillis() >= end }
}
