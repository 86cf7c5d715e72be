/*
 * Holds video, series and season matches and credit lists in memory, each in its own
 * MutableStateFlow of an immutable map or list. Every write swaps in a new map or list, so
 * collectors of the mapped flows see the new state, while the suspend query methods read the
 * current value directly. Season matches share one flat list that is filtered per series on read.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.data.video.SeasonMatch
import app.talnoto.core.data.video.SeriesMatch
import app.talnoto.core.data.video.VideoMatch
import app.talnoto.core.data.video.VideoMatchRepository
import app.talnoto.core.model.MatchStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

internal class FakeVideoMatchRepository : VideoMatchRepository {
    private val videoMatches = MutableStateFlow<Map<String, VideoMatch>>(emptyMap())
    private val seriesMatches = MutableStateFlow<Map<String, SeriesMatch>>(emptyMap())
    /**
     * Season matches are identified by the pair of seriesKey and season, with at most one entry
     * per pair.
     */
    private val seasons = MutableStateFlow<List<SeasonMatch>>(emptyList())
    private val videoCreditsState = MutableStateFlow<Map<String, List<MediaCredit>>>(emptyMap())
    private val seriesCreditsState = MutableStateFlow<Map<String, List<MediaCredit>>>(emptyMap())

    /**
     * Emits null while no match is stored for the id, and re-evaluates on every change to any
     * video match.
     */
    override fun videoMatch(videoId: String): Flow<VideoMatch?> = videoMatches.map { it[videoId] }

    override fun seriesMatch(seriesKey: String): Flow<SeriesMatch?> =
        seriesMatches.map { it[seriesKey] }

    override suspend fun videoMatchOnce(videoId: String): VideoMatch? =
        videoMatches.value[videoId]

    override suspend fun seriesMatchOnce(seriesKey: String): SeriesMatch? =
        seriesMatches.value[seriesKey]

    /**
     * Input order and duplicates are kept, so ["a","b","a"] with only "b" stored gives ["a","a"].
     */
    override suspend fun videosWithoutMatch(candidateIds: List<String>): List<String> =
        candidateIds.filterNot { videoMatches.value.containsKey(it) }

    override suspend fun seriesWithoutMatch(candidateKeys: List<String>): List<String> =
        candidateKeys.filterNot { seriesMatches.value.containsKey(it) }

    override suspend fun upsertVideoMatch(match: VideoMatch) {
        // A map plus a pair replaces any entry with the same videoId, so this both inserts and
        // updates.
        videoMatches.value = videoMatches.value + (match.videoId to match)
    }

    override suspend fun upsertSeriesMatch(match: SeriesMatch) {
        seriesMatches.value = seriesMatches.value + (match.seriesKey to match)
    }

    override suspend fun clearVideoMatch(videoId: String) {
        videoMatches.value = videoMatches.value - videoId
    }

    override suspend fun clearSeriesMatch(seriesKey: String) {
        seriesMatches.value = seriesMatches.value - seriesKey
    }

    /**
     * Only these two statuses count as resolved for the details queries.
     */
    private fun resolved(s: MatchStatus) =
        s == MatchStatus.AutoMatched || s == MatchStatus.ManuallyMatched

    /**
     * Keeps matches that are resolved, have a non-null externalId and have detailsAtMs exactly 0L.
     */
    override suspend fun videosNeedingDetails(): List<String> =
        videoMatches.value.values
            .filter { resolved(it.status) && it.externalId != null && it.detailsAtMs == 0L }
            .map { it.videoId }

    override suspend fun seriesNeedingDetails(): List<String> =
        seriesMatches.value.values
            .filter { resolved(it.status) && it.externalId != null && it.detailsAtMs == 0L }
            .map { it.seriesKey }

    override fun seasonMatches(seriesKey: String): Flow<List<SeasonMatch>> =
        seasons.map { list -> list.filter { it.seriesKey == seriesKey }.sortedBy { it.season } }

    override suspend fun upsertSeasonMatch(match: SeasonMatch) {
        // The replacement lands at the end of the list, which is why seasonMatches sorts by
        // season.
        seasons.value = seasons.value
            .filterNot { it.seriesKey == match.seriesKey && it.season == match.season } + match
    }

    override fun videoCredits(videoId: String): Flow<List<MediaCredit>> =
        videoCreditsState.map { it[videoId] ?: emptyList() }

    override fun seriesCredits(seriesKey: String): Flow<List<MediaCredit>> =
        seriesCreditsState.map { it[seriesKey] ?: emptyList() }

    override suspend fun replaceVideoCredits(videoId: String, credits: List<MediaCredit>) {
        // Overwrites the whole credit list for the id rather than merging with it.
        videoCreditsState.value = videoCreditsState.value + (videoId to credits)
    }

    override suspend fun replaceSeriesCredits(seriesKey: String, credits: List<MediaCredit>) {
        seriesCreditsState.value = seriesCreditsState.value + (seriesKey to credits)
    }
}
