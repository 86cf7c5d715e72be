/*
 * Keeps a video catalog in memory and serves it as reactive lists, with a setter to replace it.
 * Every flow is a `map` over one `MutableStateFlow`, so each write to that list recomputes every
 * view for its collectors. Writes come from `setItems`, which swaps the whole catalog, or from the
 * user-data methods, which rebuild the list through `update` with one item's user data changed.
 * `seriesOf` derives series summaries from episodes. It feeds the series flows and search. The
 * companion builders fill every remaining field with fixed sample values.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.common.TextKeys
import app.talnoto.core.data.video.VideoProgressRules
import app.talnoto.core.data.video.VideoProgressStore
import app.talnoto.core.data.video.VideoRepository
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.Series
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoKind
import app.talnoto.core.model.VideoSearchResults
import app.talnoto.core.model.VideoUserData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * In-memory [VideoRepository] and [VideoProgressStore] backed by a list of sample items.
 */
class FakeVideoRepository(
    initial: List<VideoItem> = emptyList(),
) : VideoRepository, VideoProgressStore {

    /**
     * Holds the only state; every writer replaces the whole list rather than mutating it, and that
     * is how collectors get a new emission.
     */
    private val items = MutableStateFlow(initial)

    /**
     * Sorts on lowercased titles so that "alien" and "Alien" order together rather than by case.
     */
    @Suppress("UnsafeCallOnNullableType")
    override val movies: Flow<List<VideoItem>> =
        items.map { all -> all.filter { it.kind == VideoKind.Movie }.sortedWith(compareBy { it.title.lowercase() }) }

    @Suppress("UnsafeCallOnNullableType")
    override val otherVideos: Flow<List<VideoItem>> =
        items.map { all -> all.filter { it.kind == VideoKind.Other }.sortedWith(compareBy { it.title.lowercase() }) }

    /**
     * Series are recomputed from the full list on every change, so their counts and watched totals
     * follow user-data edits.
     */
    @Suppress("UnsafeCallOnNullableType")
    override val series: Flow<List<Series>> = items.map { all -> seriesOf(all) }

    /**
     * Items with a resume position, most recently played first.
     */
    override val continueWatching: Flow<List<VideoItem>> = ContinueWatchingFlow(items)

    /**
     * Unlike the other lists, this covers all kinds, newest `dateAddedMs` first.
     */
    @Suppress("UnsafeCallOnNullableType")
    override val recentlyAdded: Flow<List<VideoItem>> =
        items.map { all -> all.sortedByDescending { it.dateAddedMs } }

    override val videoCount: Flow<Int> = items.map { all -> all.size }

    /**
     * Replaces the whole catalog, including any favorite, watched or resume state set earlier.
     */
    fun setItems(list: List<VideoItem>) { items.value = list }

    /**
     * Emits null while no item has this id, and emits again on any catalog change.
     */
    override fun video(id: String): Flow<VideoItem?> = items.map { all -> all.find { it.id == id } }

    override fun series(seriesKey: String): Flow<Series?> = items.map { all -> seriesOf(all).find { it.key == seriesKey } }

    /**
     * A missing season or episode sorts as 0, so such an episode comes before S01E01.
     */
    @Suppress("UnsafeCallOnNullableType")
    override fun seriesEpisodes(seriesKey: String): Flow<List<VideoItem>> = items.map { all ->
        all.filter { it.kind == VideoKind.Episode && it.seriesKey == seriesKey }.sortedWith(
            compareBy({ it.season ?: 0 }, { it.episode ?: 0 }),
        )
    }

    /**
     * Reads a single snapshot; the result follows the order of `ids`, drops unknown ids and
     * repeats duplicated ones.
     */
    override suspend fun videosByIds(ids: List<String>): List<VideoItem> {
        val all = items.value
        return ids.mapNotNull { id -> all.find { it.id == id } }
    }

    override fun search(query: String): Flow<VideoSearchResults> = items.map { all -> search(all, query) }

    /**
     * A query that normalizes to empty yields empty results. Otherwise the match is a substring of
     * the normalized title, series title and file name joined together. Series come only from
     * matched episodes, so a matching movie adds no series.
     */
    internal fun search(all: List<VideoItem>, query: String): VideoSearchResults {
        val needle = TextKeys.normalize(query)
        if (needle.isEmpty()) return VideoSearchResults()
        val matchedVideos = all.filter { video ->
            TextKeys.normalize(listOfNotNull(video.title, video.seriesTitle, video.displayName).joinToString(" ")).contains(needle)
        }
        val matchedSeries = seriesOf(matchedVideos.filter { it.kind == VideoKind.Episode })
        return VideoSearchResults(matchedVideos, matchedSeries)
    }

    /**
     * Title and artwork come from the first episode in list order; lastAddedMs is the newest
     * episode's.
     */
    @Suppress("UnsafeCallOnNullableType")
    internal fun seriesOf(all: List<VideoItem>): List<Series> = all
        .filter { it.kind == VideoKind.Episode && it.seriesKey != null }
        .groupBy { it.seriesKey!! }
        .map { (key, eps) ->
            Series(
                key = key,
                title = eps.first().seriesTitle ?: key,
                // Episodes without a season number count as season 0.
                seasonCount = eps.map { it.season ?: 0 }.distinct().size,
                episodeCount = eps.size,
                watchedCount = eps.count { it.userData.watched },
                artwork = eps.first().artwork,
                lastAddedMs = eps.maxOf { it.dateAddedMs },
            )
        }
        .sortedBy { it.title.lowercase() }

    /**
     * The duration is stored only next to a nonzero resume position. Watched never goes back to
     * false here, and the play count grows only on completion. Example: position 0 with completed
     * true gives resume duration 0 and playCount + 1.
     */
    override suspend fun applySession(
        videoId: String,
        decision: VideoProgressRules.Decision,
        durationMs: Long,
    ) {
        update(videoId) {
            it.copy(
                resumePositionMs = decision.resumePositionMs,
                resumeDurationMs = if (decision.resumePositionMs > 0) durationMs else 0L,
                watched = it.watched || decision.markWatched,
                playCount = it.playCount + if (decision.completed) 1 else 0,
            )
        }
    }

    override suspend fun setFavorite(videoId: String, favorite: Boolean) {
        update(videoId) { it.copy(favorite = favorite) }
    }

    /**
     * Marking watched clears the resume point. Unmarking keeps whatever position was saved.
     */
    override suspend fun setWatched(videoId: String, watched: Boolean) {
        update(videoId) { it.copy(watched = watched, resumePositionMs = if (watched) 0L else it.resumePositionMs) }
    }

    /**
     * Items whose id differs are left as they are, so an unknown id changes nothing in the list.
     */
    private fun update(id: String, f: (VideoUserData) -> VideoUserData) {
        items.value = items.value.map { if (it.id == id) it.copy(userData = f(it.userData)) else it }
    }

    /** Builders for sample movies and episodes. */
    companion object {
        /**
         * `id.hashCode() % 1000` can be negative, so sample movies land within 999 ms either side
         * of `NOW_MS`. With a null year the name becomes "Title ().mkv".
         */
        @Suppress("LongParameterList")
        fun movie(
            id: String,
            title: String,
            year: Int? = 2014,
            durationMs: Long = 120 * 60_000L,
            container: String = "MKV",
        ) = VideoItem(
            id = id,
            kind = VideoKind.Movie,
            title = title,
            year = year,
            seriesTitle = null, seriesKey = null, season = null, episode = null, episodeTitle = null,
            parseConfidence = 90,
            displayName = "$title (${year ?: ""}).${container.lowercase()}",
            uri = "content://video/$id",
            durationMs = durationMs,
            sizeBytes = 2_000_000_000L,
            mime = null,
            container = container,
            width = 1920, height = 1080, videoMime = "video/avc", audioMime = "audio/mp4a-latm", audioChannels = 6, hdrFormat = null,
            dateAddedMs = MockCatalog.NOW_MS + (id.hashCode() % 1000),
            artwork = ArtworkRef(id.hashCode()),
        )

        /**
         * `seriesKey` is the normalized series name, so episodes built with the same name group
         * into one series in `seriesOf` and share artwork. Season 1, episode 2 of "Show" gets the
         * file name "Show S01E02.mkv".
         */
        fun episode(
            id: String,
            series: String,
            season: Int,
            episode: Int,
            title: String? = null,
            durationMs: Long = 45 * 60_000L,
        ) = VideoItem(
            id = id,
            kind = VideoKind.Episode,
            title = title ?: series,
            year = null,
            seriesTitle = series,
            seriesKey = TextKeys.normalize(series),
            season = season,
            episode = episode,
            episodeTitle = title,
            parseConfidence = 95,
            displayName = "$series S%02dE%02d.mkv".format(season, episode),
            uri = "content://video/$id",
            durationMs = durationMs,
            sizeBytes = 900_000_000L,
            mime = null,
            container = "MKV", width = 1920, height = 1080, videoMime = "video/avc", audioMime = "audio/mp4a-latm", audioChannels = 2,
            hdrFormat = null,
            dateAddedMs = MockCatalog.NOW_MS,
            artwork = ArtworkRef(series.hashCode()),
        )
    }
}
