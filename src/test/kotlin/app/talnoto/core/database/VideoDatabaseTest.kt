/*
 * Runs the Room database under Robolectric, with a fresh database opened before each test and
 * closed after it. Setup inserts one movie and two episodes of one series, with every derived key
 * computed the way the scanner does it. The clock is fixed at 50,000 ms, so every timestamp the
 * match repository and the progress store write can be checked exactly. The tests read through the
 * video repository after writing matches, credits, season data and playback progress.
 */
package app.talnoto.core.database

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.talnoto.core.common.Clock
import app.talnoto.core.common.TextKeys
import app.talnoto.core.data.video.CreditRole
import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.data.video.SeasonMatch
import app.talnoto.core.data.video.SeriesMatch
import app.talnoto.core.data.video.VideoMatch
import app.talnoto.core.data.video.VideoProgressRules
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.VideoKind
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoDatabaseTest {
    /**
     * Because this clock never moves, `lastPlayedMs` and `watchedAtMs` both read back as 50,000.
     */
    private val clock = Clock { 50_000L }
    private lateinit var db: TalnoToDatabase
    private lateinit var videos: RoomVideoRepository
    /**
     * The inserted row ids as strings, in insertion order: Heat, Pilot, Secrets.
     */
    private lateinit var ids: List<String>

    @Before
    fun open() = runBlocking {
        db = TalnoToDatabase.create(ApplicationProvider.getApplicationContext())
        videos = RoomVideoRepository(db)
        // As VideoWriter inserts a scan: the kind as its ordinal, the keys precomputed, the parsed
        // titles in the search haystack.
        ids = db.videoDao().insertVideos(
            listOf(
                video("Heat", VideoKind.Movie, added = 1_000),
                video("Pilot", VideoKind.Episode, added = 2_000, series = "Dark", episode = 1),
                video("Secrets", VideoKind.Episode, added = 3_000, series = "Dark", episode = 2),
            ),
        ).map { it.toString() }
    }

    @After
    fun close() = db.close()

    /**
     * Every video lasts ten minutes. Only videos with a series get season 1. The search key joins
     * the title and the series name, so a search for the series finds its episodes.
     */
    private fun video(title: String, kind: VideoKind, added: Long, series: String? = null, episode: Int? = null) = VideoEntity(
        mediaStoreId = null, uri = "content://video/$title", fingerprint = title, displayName = "$title.mkv",
        relativePath = "Movies/", mime = "video/x-matroska", container = "mkv", sizeBytes = 1L, dateAddedMs = added,
        dateModifiedMs = added, durationMs = 600_000, width = 1920, height = 1080, kind = kind.ordinal, title = title,
        titleKey = TextKeys.normalize(title), sortKey = TextKeys.sortKey(title), searchKey = TextKeys.normalize(listOfNotNull(title, series).joinToString(" ")),
        year = 1995, seriesTitle = series, seriesKey = series?.let(TextKeys::normalize), season = series?.let { 1 },
        episode = episode, episodeTitle = null, parseConfidence = 90,
    )

    @Test
    fun scannedVideosReadBackAsMoviesSeriesEpisodesAndSearch() = runBlocking {
        assertEquals(listOf("Heat"), videos.movies.first().map { it.title })
        val series = videos.series.first().single()
        // The series key is the normalized title, "dark". One season and two episodes come from
        // the two episodes' season and episode fields.
        assertEquals(listOf("dark", "Dark", 1, 2), listOf(series.key, series.title, series.seasonCount, series.episodeCount))
        // The episode codes are built from the season and episode numbers.
        assertEquals(listOf("S01E01", "S01E02"), videos.seriesEpisodes("dark").first().map { it.episodeCode })
        // Newest first by date added: 3,000, 2,000, 1,000.
        assertEquals(listOf("Secrets", "Pilot", "Heat"), videos.recentlyAdded.first().map { it.title })
        assertEquals(3, videos.videoCount.first())
        val found = videos.search("DARK").first()
        // "DARK" finds both episodes through their search keys, and finds the series itself.
        assertEquals(listOf("Pilot", "Secrets") to listOf("Dark"), found.videos.map { it.title } to found.series.map { it.title })
        // Results follow the order of the requested ids, and "x" is skipped.
        assertEquals(listOf("Heat", "Pilot"), videos.videosByIds(listOf(ids[0], "x", ids[1])).map { it.title })
    }

    @Test
    fun matchesCreditsAndSeasonsAreStoredAndShownOnTheLibrary() = runBlocking {
        val matches = RoomVideoMatchRepository(db, clock)
        val heat = ids[0]
        val match = VideoMatch(heat, MatchStatus.AutoMatched, externalId = "949", title = "Heat (1995)",
            genres = listOf("Crime", "Drama"), posterLocalPath = "/posters/heat.jpg")
        matches.upsertVideoMatch(match)
        // A stored match reads back equal to the one written.
        assertEquals(match, matches.videoMatch(heat).first())
        // Only the given ids that have no match are returned, here the two episodes.
        assertEquals(listOf(ids[1], ids[2]), matches.videosWithoutMatch(ids))
        // The matched Heat is listed as needing details.
        assertEquals(listOf(heat), matches.videosNeedingDetails())
        val movie = videos.video(heat).first()!!
        assertEquals(listOf("Heat (1995)", "file:///posters/heat.jpg", listOf("Crime", "Drama")),
            listOf(movie.title, movie.artwork.uri, movie.metadata.genres))

        matches.replaceVideoCredits(heat, listOf(MediaCredit(CreditRole.Director, "Michael Mann"),
            MediaCredit(CreditRole.Cast, "Al Pacino", "Vincent Hanna"), MediaCredit(CreditRole.Cast, "Val Kilmer", position = 5)))
        // Credits without a position take their list index (0 and 1). The explicit position 5 is
        // kept.
        assertEquals(listOf(0, 1, 5), matches.videoCredits(heat).first().map { it.position })

        matches.upsertSeriesMatch(SeriesMatch("dark", MatchStatus.ManuallyMatched, title = "Dark", seriesStatus = "Ended"))
        matches.upsertSeasonMatch(SeasonMatch("dark", 1, name = "Season 1", episodeCount = 10))
        matches.replaceSeriesCredits("dark", listOf(MediaCredit(CreditRole.Creator, "Baran bo Odar")))
        // The series match's status shows on the library's series.
        assertEquals("Ended", videos.series("dark").first()!!.metadata.seriesStatus)
        assertEquals(listOf("Season 1"), matches.seasonMatches("dark").first().map { it.name })
        // Clearing the series match also removes its season matches and credits.
        matches.clearSeriesMatch("dark")
        assertNull(matches.seriesMatchOnce("dark"))
        assertEquals(0, matches.seasonMatches("dark").first().size + matches.seriesCredits("dark").first().size)
    }

    @Test
    fun progressFeedsContinueWatchingUntilWatched() = runBlocking {
        val progress = RoomVideoProgressStore(db, clock)
        // A resume point of 120,000 ms in a 600,000 ms video puts it in continue watching.
        progress.applySession(ids[0], VideoProgressRules.Decision(120_000, markWatched = false, completed = false), 600_000)
        progress.setFavorite(ids[0], true)
        val item = videos.continueWatching.first().single()
        assertEquals(listOf<Any?>(120_000L, 600_000L, true, 50_000L),
            listOf(item.userData.resumePositionMs, item.userData.resumeDurationMs, item.userData.favorite, item.userData.lastPlayedMs))
        // Marking the video watched removes it from continue watching and stamps `watchedAtMs`
        // with the clock time.
        progress.setWatched(ids[0], true)
        assertEquals(emptyList<Any>(), videos.continueWatching.first())
        assertEquals(true to 50_000L, videos.video(ids[0]).first()!!.userData.let { it.watched to it.watchedAtMs })
    }
}
