/*
 * Adapts the Room video DAO to the VideoRepository interface by mapping DAO row types into
 * VideoItem and Series models. The listing flows are built once, when the repository is
 * constructed, and re-emit whenever the DAO flows emit. String ids are converted with toRowId, and
 * ids that fail conversion are never queried.
 */
package app.talnoto.core.database

import app.talnoto.core.common.TextKeys
import app.talnoto.core.data.video.VideoRepository
import app.talnoto.core.model.Series
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoSearchResults
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class RoomVideoRepository(db: TalnoToDatabase) : VideoRepository {

    private val dao = db.videoDao()

    override val videoCount: Flow<Int> = dao.videoCount()

    // Listing flows are capped at LIST_LIMIT rows.

    override val movies: Flow<List<VideoItem>> =
        dao.movies(LIST_LIMIT).map { rows -> rows.map(VideoRow::toVideoItem) }

    override val series: Flow<List<Series>> =
        dao.series(LIST_LIMIT).map { rows -> rows.map(SeriesRow::toSeries) }

    override val otherVideos: Flow<List<VideoItem>> =
        dao.otherVideos(LIST_LIMIT).map { rows -> rows.map(VideoRow::toVideoItem) }

    override val continueWatching: Flow<List<VideoItem>> =
        dao.continueWatching(CONTINUE_WATCHING_LIMIT).map { rows -> rows.map(VideoRow::toVideoItem) }

    override val recentlyAdded: Flow<List<VideoItem>> =
        dao.recentlyAdded(RECENTLY_ADDED_LIMIT).map { rows -> rows.map(VideoRow::toVideoItem) }

    override fun video(id: String): Flow<VideoItem?> {
        // An id that toRowId cannot convert yields a flow emitting only null, without querying the
        // DAO.
        val rowId = id.toRowId() ?: return flowOf(null)
        return dao.video(rowId).map { it?.toVideoItem() }
    }

    override fun series(seriesKey: String): Flow<Series?> =
        dao.series(seriesKey).map { it?.toSeries() }

    override fun seriesEpisodes(seriesKey: String): Flow<List<VideoItem>> =
        dao.seriesEpisodes(seriesKey).map { rows -> rows.map(VideoRow::toVideoItem) }

    override suspend fun videosByIds(ids: List<String>): List<VideoItem> {
        // Ids that fail conversion are dropped here, so they simply produce no item.
        val rowIds = ids.mapNotNull(String::toRowId)
        // Query in chunks of 500 distinct ids, then re-key the rows and return them in `ids` order.
        val rows = rowIds.distinct().chunked(500).flatMap { dao.videosByIds(it) }
        val byId = rows.associateBy(VideoRow::id)
        // Walking rowIds rather than rows keeps the caller's order and repeats: ids "7","3","7"
        // give items 7, 3, 7, and an id with no row is skipped.
        return rowIds.mapNotNull { byId[it]?.toVideoItem() }
    }

    override fun search(query: String): Flow<VideoSearchResults> {
        val normalized = TextKeys.normalize(query)
        // A query that normalizes to empty returns empty results instead of a "%%" pattern that
        // would match every row.
        if (normalized.isEmpty()) return flowOf(VideoSearchResults())
        // The wrapping % signs match the text anywhere in a field, and combine emits once both DAO
        // flows have emitted, then again whenever either changes.
        val pattern = "%" + TextKeys.likeEscape(normalized) + "%"
        // Videos and series are matched with the same LIKE pattern and merged into one result.
        return combine(
            dao.searchVideos(pattern, SEARCH_LIMIT),
            dao.searchSeries(pattern, SEARCH_LIMIT),
        ) { videos, series ->
            VideoSearchResults(videos.map(VideoRow::toVideoItem), series.map(SeriesRow::toSeries))
        }
    }

    /**
     * Each search query is capped on its own, so one result can hold up to 40 videos plus 40
     * series.
     */
    private companion object {
        const val CONTINUE_WATCHING_LIMIT = 20
        const val RECENTLY_ADDED_LIMIT = 20
        const val LIST_LIMIT = 2_000
        const val SEARCH_LIMIT = 40
    }
}
