package app.talnoto.core.data.video

import app.talnoto.core.model.Series
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoSearchResults
import kotlinx.coroutines.flow.Flow

/**
 * Read access to the video catalog.
 */
interface VideoRepository {
    /** Videos to continue watching. */
    val continueWatching: Flow<List<VideoItem>>

    /** Recently added videos. */
    val recentlyAdded: Flow<List<VideoItem>>

    /** Movie entries. */
    val movies: Flow<List<VideoItem>>

    /** Single series by its key. */
    fun series(seriesKey: String): Flow<Series?>

    /** Distinct series-level cards. */
    val series: Flow<List<Series>>

    /** Episodes of one series. */
    fun seriesEpisodes(seriesKey: String): Flow<List<VideoItem>>

    /** Other videos. */
    val otherVideos: Flow<List<VideoItem>>

    /** Items requested by `ids`. */
    suspend fun videosByIds(ids: List<String>): List<VideoItem>

    /** Single video by `id`. */
    fun video(id: String): Flow<VideoItem?>

    /** Search across the video catalog. */
    fun search(query: String): Flow<VideoSearchResults>

    /** Number of videos in the catalog. */
    val videoCount: Flow<Int>
}
