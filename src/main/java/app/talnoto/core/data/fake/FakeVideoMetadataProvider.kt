/*
 * Serves movie, series and episode metadata from constructor fixtures, with no network access.
 * Searches hand back fixture candidates; detail lookups pair a candidate's ExternalId with its
 * metadata. Episodes are keyed by the series id's value plus season and episode numbers.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.video.EpisodeMetadata
import app.talnoto.core.data.video.ExternalId
import app.talnoto.core.data.video.ImageKind
import app.talnoto.core.data.video.ImageRef
import app.talnoto.core.data.video.MovieCandidate
import app.talnoto.core.data.video.MovieMetadata
import app.talnoto.core.data.video.MovieQuery
import app.talnoto.core.data.video.SeasonMetadata
import app.talnoto.core.data.video.SeriesCandidate
import app.talnoto.core.data.video.SeriesMetadata
import app.talnoto.core.data.video.SeriesQuery
import app.talnoto.core.data.video.VideoMetadataProvider

/**
 * In-memory [VideoMetadataProvider] used by JVM unit tests. Provide fixtures
 * via the constructor and the provider answers requests without hitting the
 * network. Movie searches, series searches and episode lookups are counted
 * so tests can assert "the provider was called N times".
 */
class FakeVideoMetadataProvider(
    private val movies: List<Pair<MovieCandidate, MovieMetadata>> = emptyList(),
    private val series: List<Pair<SeriesCandidate, SeriesMetadata>> = emptyList(),
    private val episodes: Map<Triple<String, Int, Int>, EpisodeMetadata> = emptyMap(),
    override val id: String = "fake",
) : VideoMetadataProvider {
    /**
     * Tests can read these counters but only the matching calls change them, and nothing resets
     * them.
     */
    var searchMovieCalls = 0
        private set
    var searchSeriesCalls = 0
        private set
    var getEpisodeCalls = 0
        private set

    /**
     * The query is not read, so every movie fixture's candidate comes back in constructor order.
     */
    override suspend fun searchMovie(query: MovieQuery): List<MovieCandidate> {
        searchMovieCalls++
        return movies.map { it.first }
    }

    /**
     * The first pair whose candidate id matches wins, so a duplicate id resolves to the earliest
     * fixture.
     */
    override suspend fun getMovie(id: ExternalId): MovieMetadata? =
        movies.firstOrNull { it.first.id == id }?.second

    override suspend fun searchSeries(query: SeriesQuery): List<SeriesCandidate> {
        searchSeriesCalls++
        return series.map { it.first }
    }

    override suspend fun getSeries(id: ExternalId): SeriesMetadata? =
        series.firstOrNull { it.first.id == id }?.second

    override suspend fun getSeason(seriesId: ExternalId, season: Int): SeasonMetadata? = null

    /**
     * A fixture keyed Triple("x", 1, 2) answers an id whose value is "x" for season 1, episode 2.
     * The counter rises even when nothing matches.
     */
    override suspend fun getEpisode(seriesId: ExternalId, season: Int, episode: Int): EpisodeMetadata? {
        getEpisodeCalls++
        return episodes[Triple(seriesId.value, season, episode)]
    }

    override suspend fun getImages(
        id: ExternalId,
        kind: ImageKind,
    ): List<ImageRef> = emptyList()
}
