package app.talnoto.core.data.video

import kotlinx.coroutines.flow.Flow

/**
 * Access to the video library's match + metadata tables: which items and series are already
 * identified, which still need fetching, and their credits.
 */
interface VideoMatchRepository {

    /** Library item ids that still need details fetched. */
    suspend fun videosNeedingDetails(): List<String>

    /** Library series keys that still need details fetched. */
    suspend fun seriesNeedingDetails(): List<String>

    /** Library item ids in the given [candidateIds] that have no persisted movie match. */
    suspend fun videosWithoutMatch(candidateIds: List<String>): List<String>

    /** Library series keys in the given [candidateKeys] with no persisted series match. */
    suspend fun seriesWithoutMatch(candidateKeys: List<String>): List<String>

    // --- Movie matches ---

    /** The current match for a library item, or `null` if not yet identified. */
    fun videoMatch(videoId: String): Flow<VideoMatch?>

    /** One-shot read of a library item's current match, or `null` if not yet identified. */
    suspend fun videoMatchOnce(videoId: String): VideoMatch?

    /** Insert or replace a library item's movie match. */
    suspend fun upsertVideoMatch(match: VideoMatch)

    /** Delete a library item's movie match. */
    suspend fun clearVideoMatch(videoId: String)

    // --- Series matches + hierarchy ---

    /** The current series anchor for a library series, or `null` if not yet identified. */
    fun seriesMatch(seriesKey: String): Flow<SeriesMatch?>

    /** One-shot read of a library series anchor, or `null` if not yet identified. */
    suspend fun seriesMatchOnce(seriesKey: String): SeriesMatch?

    /** Insert or replace a library series' anchor. */
    suspend fun upsertSeriesMatch(match: SeriesMatch)

    /** Delete a library series' anchor. */
    suspend fun clearSeriesMatch(seriesKey: String)

    /** The season map for a library series. */
    fun seasonMatches(seriesKey: String): Flow<List<SeasonMatch>>

    /** Insert or replace one season mapping. */
    suspend fun upsertSeasonMatch(match: SeasonMatch)

    // --- Credits ---

    /** Credits for a movie. */
    fun videoCredits(videoId: String): Flow<List<MediaCredit>>

    /** Replace all credits for a movie. */
    suspend fun replaceVideoCredits(videoId: String, credits: List<MediaCredit>)

    /** Credits for a series anchor. */
    fun seriesCredits(seriesKey: String): Flow<List<MediaCredit>>

    /** Replace all credits for a series anchor. */
    suspend fun replaceSeriesCredits(seriesKey: String, credits: List<MediaCredit>)
}
