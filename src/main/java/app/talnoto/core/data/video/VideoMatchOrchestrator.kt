package app.talnoto.core.data.video

import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.Series
import app.talnoto.core.model.VideoKind
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Drives incremental video matching: for every discovered movie and series without an
 * existing result it looks the item up through [VideoMatcher], then downloads any
 * artwork the match references.
 *
 * ### Rate budget
 * A single [Semaphore] with [concurrency] permits is created per [runIncremental] call
 * and shared by the movie, series, episode and detail-backfill lookups.
 *
 * @param video discovered-media store to enumerate from.
 * @param matches match-result store used both to find unmatched items and for persistence.
 * @param matcher the per-item matching policy.
 * @param artwork optional downloader; when absent no artwork is fetched.
 * @param concurrency number of permits shared by the matcher lookups.
 */
class VideoMatchOrchestrator(
    private val video: VideoRepository,
    private val matches: VideoMatchRepository,
    internal val matcher: VideoMatcher,
    private val artwork: ArtworkFetcher? = null,
    private val concurrency: Int = DEFAULT_CONCURRENCY,
) {
    /**
     * Matches every movie and series that has no result yet, then backfills missing
     * details.
     *
     * Movies are matched concurrently and awaited in order. Series are processed one
     * after another: each series is matched, its artwork and season posters are fetched,
     * and then its unmatched episodes are matched.
     */
    suspend fun runIncremental() = coroutineScope {
        // One semaphore for the whole run, so movie, series, episode and backfill lookups together
        // never exceed concurrency in flight.
        val semaphore = Semaphore(concurrency)

        val movies = video.movies.first()
        // A set keeps the membership test in the filter below cheap for large libraries.
        val movieLookups = matches.videosWithoutMatch(movies.map { it.id }).toSet()
        movies
            .filter { it.id in movieLookups }
            .map { movie ->
                async {
                    // Only the lookup holds a permit; the artwork download runs outside it, so
                    // downloads don't use up the shared lookup budget.
                    semaphore.withPermit { matcher.matchMovie(movie) }
                    // This runs after the match call so that videoMatchOnce sees the result just
                    // stored.
                    fetchMovieArtwork(movie.id)
                }
            }
            .forEach { it.await() }

        // Series are read only after every movie has finished.
        val seriesList = video.series.first()
        val seriesLookups = matches.seriesWithoutMatch(seriesList.map { it.key }).toSet()
        seriesList
            .filter { it.key in seriesLookups }
            .forEach { series: Series ->
                semaphore.withPermit { matcher.matchSeries(series.key, series.title, null) }
                fetchSeriesArtwork(series.key)
                fetchSeasonArtwork(series.key)
                // This must follow matchSeries, because episode matching reads the stored series
                // match for its provider and external id.
                matchEpisodesOf(series.key, semaphore)
            }

        backfillDetails(semaphore)
    }

    /**
     * Refreshes details for the videos and series the repository reports as needing
     * them, one at a time under the shared [semaphore]. Movies also get their artwork
     * fetched, series their season posters.
     */
    private suspend fun backfillDetails(semaphore: Semaphore) = coroutineScope {
        matches.videosNeedingDetails().forEach { videoId ->
            val item = video.video(videoId).first() ?: return@forEach
            // Unlike the other phases, the movie artwork download here runs while the permit is
            // held.
            semaphore.withPermit {
                when {
                    item.kind == VideoKind.Movie -> {
                        matcher.refreshMovieDetails(videoId)
                        fetchMovieArtwork(videoId)
                    }
                    item.kind == VideoKind.Episode &&
                        item.season != null && item.episode != null ->
                        matcher.refreshEpisodeDetails(videoId, item.season!!, item.episode!!)
                }
            }
        }

        // Series backfill starts only after every video backfill has finished.
        matches.seriesNeedingDetails().forEach { seriesKey ->
            semaphore.withPermit { matcher.refreshSeriesDetails(seriesKey) }
            fetchSeasonArtwork(seriesKey)
        }
    }

    /**
     * Downloads a series' per-season posters.
     *
     * Seasons without a remote poster, or with one already stored locally, are left
     * untouched; a poster that fails to download is skipped.
     */
    internal suspend fun fetchSeasonArtwork(seriesKey: String) {
        val fetcher = artwork ?: return
        matches.seasonMatches(seriesKey).first().forEach { season ->
            if (season.posterLocalPath != null) return@forEach
            val remote = season.posterPath ?: return@forEach

            // A failed download leaves posterLocalPath null, so it is retried next run.
            val local = fetcher.fetch(ImageKind.SeasonPoster, remote) ?: return@forEach
            matches.upsertSeasonMatch(season.copy(posterLocalPath = local))
        }
    }

    /**
     * Matches every still-unmatched episode under one series. Returns immediately when
     * the series itself did not resolve, as there is no series id to scope lookups to.
     */
    private suspend fun matchEpisodesOf(
        seriesKey: String,
        semaphore: Semaphore,
    ) = coroutineScope {
        val series = matches.seriesMatchOnce(seriesKey) ?: return@coroutineScope
        // Episodes are matched only under a resolved series; any other status leaves them
        // unmatched for a later run.
        if (series.status != MatchStatus.AutoMatched &&
            series.status != MatchStatus.ManuallyMatched
        ) return@coroutineScope

        val provider = series.provider ?: return@coroutineScope
        val seriesId = series.externalId ?: return@coroutineScope
        val seriesExternal = ExternalId(provider, seriesId)

        val episodes = video.seriesEpisodes(seriesKey).first()
            .filter { it.kind == VideoKind.Episode }
        val episodeLookups = matches.videosWithoutMatch(episodes.map { it.id }).toSet()
        episodes
            .filter { it.id in episodeLookups }
            .mapNotNull { episode ->
                val season = episode.season ?: return@mapNotNull null
                val number = episode.episode ?: return@mapNotNull null
                async {
                    semaphore.withPermit {
                        matcher.matchEpisode(episode.id, season, number, seriesExternal)
                    }
                    fetchEpisodeArtwork(episode.id)
                }
            }
            .forEach { it.await() }
    }

    internal suspend fun fetchMovieArtwork(videoId: String) {
        val fetcher = artwork ?: return
        val match = matches.videoMatchOnce(videoId) ?: return
        if (!isResolved(match.status)) return

        // Only missing local paths are filled; a fetch returning null leaves the field null, so it
        // is tried again on the next run.
        val updated = match.copy(
            posterLocalPath = match.posterLocalPath
                ?: match.posterPath?.let { fetcher.fetch(ImageKind.Poster, it) },
            backdropLocalPath = match.backdropLocalPath
                ?: match.backdropPath?.let { fetcher.fetch(ImageKind.Backdrop, it) },
        )
        // Nothing is written when neither image was newly stored.
        if (updated != match) matches.upsertVideoMatch(updated)
    }

    internal suspend fun fetchSeriesArtwork(seriesKey: String) {
        val fetcher = artwork ?: return
        val match = matches.seriesMatchOnce(seriesKey) ?: return
        if (!isResolved(match.status)) return

        val updated = match.copy(
            posterLocalPath = match.posterLocalPath
                ?: match.posterPath?.let { fetcher.fetch(ImageKind.Poster, it) },
            backdropLocalPath = match.backdropLocalPath
                ?: match.backdropPath?.let { fetcher.fetch(ImageKind.Backdrop, it) },
        )
        if (updated != match) matches.upsertSeriesMatch(updated)
    }

    internal suspend fun fetchEpisodeArtwork(videoId: String) {
        val fetcher = artwork ?: return
        val match = matches.videoMatchOnce(videoId) ?: return
        // Unlike movies and series, only AutoMatched episodes get a still; a ManuallyMatched one
        // returns here.
        if (match.status != MatchStatus.AutoMatched || match.stillLocalPath != null) return

        val remote = match.stillPath ?: return
        val local = fetcher.fetch(ImageKind.EpisodeStill, remote) ?: return
        matches.upsertVideoMatch(match.copy(stillLocalPath = local))
    }

    private fun isResolved(status: MatchStatus): Boolean = status == MatchStatus.AutoMatched ||
        status == MatchStatus.ManuallyMatched

    companion object {
        /** Default number of permits shared by the matcher lookups. */
        const val DEFAULT_CONCURRENCY = 3
    }
}
