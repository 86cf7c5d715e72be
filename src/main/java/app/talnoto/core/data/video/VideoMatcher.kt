/*
 * Looks up external metadata for local films, series and episodes through the provider and saves
 * the result as match rows in the match repository. matchMovie and matchSeries search the
 * provider, score each candidate against the local title and year, and let
 * VideoMatchScoring.decide choose an outcome. Only an automatic decision, or a manual apply, goes
 * through the resolve path, which fetches details and stores a full row. The refresh methods start
 * from a stored match's external id and fill in detail fields. Provider failures are caught and
 * become empty results, null details or early returns.
 */
package app.talnoto.core.data.video

import app.talnoto.core.common.Clock
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoKind
import kotlinx.coroutines.flow.first

/**
 * Applica un provider metadati a film e serie e materializza
 * le corrispondenze nel repository delle corrispondenze.
 *
 * Le ricerche fallite degradano in "nessuna corrispondenza" invece di
 * interrompere il match.
 */
class VideoMatcher(
    private val provider: VideoMetadataProvider,
    private val matches: VideoMatchRepository,
    private val clock: Clock,
    private val language: String = "it-IT",
) {
    /** Cerca e materializza il match di un film. */
    suspend fun matchMovie(video: VideoItem) {
        // Any kind other than Movie throws IllegalArgumentException before any provider call or
        // write, so series and episodes must use their own methods.
        require(video.kind == VideoKind.Movie) { "matchMovie richiede un film, non ${video.kind}" }
        // The clock is read once, so matchedAtMs, lastAttemptMs and detailsAtMs written for this
        // attempt all carry the same value.
        val now = clock.nowMs()
        // A throwing search yields an empty list, so decide gets the same input as for a search
        // with no results.
        val candidates = runCatching {
            provider.searchMovie(MovieQuery(video.title, video.year, language))
        }.getOrDefault(emptyList())
        // Each candidate is paired with its score from the local title and year against the
        // candidate's title, original title and year. Sorting by descending score puts the
        // highest-scored candidate first in the list given to decide.
        val scored = candidates
            .map { it to VideoMatchScoring.score(
                video.title, video.year, it.title, it.originalTitle, it.year,
            ) }
            .sortedByDescending { it.second }
        // The Auto branch carries the chosen candidate and its score into resolveMovie. The other
        // two branches store only the status and attempt time, and leave every other field at the
        // VideoMatch constructor defaults.
        when (val decision = VideoMatchScoring.decide(scored)) {
            is MatchDecision.Auto -> resolveMovie(
                video.id, decision.candidate, decision.score, MatchStatus.AutoMatched, now,
            )
            // Because no candidate is stored here, a later choice must supply the candidate
            // itself, for example through applyManualMovieMatch.
            MatchDecision.Ambiguous -> matches.upsertVideoMatch(VideoMatch(
                videoId = video.id,
                status = MatchStatus.NeedsConfirmation,
                lastAttemptMs = now,
            ))
            MatchDecision.None -> matches.upsertVideoMatch(VideoMatch(
                videoId = video.id,
                status = MatchStatus.NoMatch,
                lastAttemptMs = now,
            ))
        }
    }

    /** Applica un candidato scelto manualmente: punteggio pieno, status manuale. */
    suspend fun applyManualMovieMatch(videoId: String, candidate: MovieCandidate) {
        // The candidate skips scoring entirely. resolveMovie still runs the detail lookup, so a
        // failed lookup stores a ManuallyMatched row with detailsAtMs 0.
        resolveMovie(videoId, candidate, score = 1.0, status = MatchStatus.ManuallyMatched, now = clock.nowMs())
    }

    /**
     * Each merged field takes the detail value when present and falls back to the candidate.
     * Fields that only the details carry (overview, backdrop, runtime, release date, votes) stay
     * null when the lookup fails, and genres become an empty list.
     */
    private suspend fun resolveMovie(
        videoId: String,
        candidate: MovieCandidate,
        score: Double,
        status: MatchStatus,
        now: Long,
    ) {
        // A failed detail lookup still records the match from the candidate's own fields.
        // detailsAtMs then stays 0, which lets refreshMovieDetails fill in the details later.
        val details = runCatching { provider.getMovie(candidate.id) }.getOrNull()
        // The row is built from scratch, so any field not passed here takes its constructor
        // default instead of a value from an earlier row for this videoId.
        matches.upsertVideoMatch(
            VideoMatch(
                videoId = videoId,
                status = status,
                provider = provider.id,
                externalId = candidate.id.value,
                title = details?.title ?: candidate.title,
                originalTitle = details?.originalTitle ?: candidate.originalTitle,
                overview = details?.overview,
                year = details?.year ?: candidate.year,
                genres = details?.genres ?: emptyList(),
                posterPath = details?.posterPath ?: candidate.posterPath,
                backdropPath = details?.backdropPath,
                runtimeMinutes = details?.runtimeMinutes,
                matchScore = score,
                matchedAtMs = now,
                lastAttemptMs = now,
                releaseDate = details?.releaseDate,
                voteAverage = details?.voteAverage,
                voteCount = details?.voteCount,
                detailsAtMs = now.takeIf { details != null } ?: 0L,
            ),
        )
        // When the lookup fails, the credit write is skipped entirely rather than clearing
        // credits.
        if (details != null) matches.replaceVideoCredits(videoId, details.credits)
    }

    /** Integra i metadati extra di un film già matchato (completa match esistenti senza details). */
    suspend fun refreshMovieDetails(videoId: String) {
        // Without a stored row or an external id, the method does nothing, so only resolved
        // matches are refreshed.
        val existing = matches.videoMatchOnce(videoId) ?: return
        val externalId = existing.externalId ?: return
        val details = runCatching {
            // The stored provider id wins and the current provider's id is only a fallback, but
            // the request always goes through the current provider.
            provider.getMovie(ExternalId(existing.provider ?: provider.id, externalId))
        }.getOrNull() ?: return
        // copy keeps every other stored field, including title, poster, genres and runtime. A
        // stored overview is kept. Release date and votes are always replaced by the provider's
        // values, even null ones.
        matches.upsertVideoMatch(existing.copy(
            overview = existing.overview ?: details.overview,
            releaseDate = details.releaseDate,
            voteAverage = details.voteAverage,
            voteCount = details.voteCount,
            detailsAtMs = clock.nowMs(),
        ))
        matches.replaceVideoCredits(videoId, details.credits)
    }

    /** Cerca e materializza il match di una serie (chiave di raggruppamento dominio). */
    suspend fun matchSeries(seriesKey: String, seriesTitle: String, firstAirYear: Int?) {
        // Series follow the same flow as films, keyed by seriesKey instead of a video id.
        val now = clock.nowMs()
        val candidates = runCatching {
            provider.searchSeries(SeriesQuery(seriesTitle, firstAirYear, language))
        }.getOrDefault(emptyList())
        // firstAirYear plays the role of the year on both sides of the score.
        val scored = candidates
            .map { it to VideoMatchScoring.score(
                seriesTitle, firstAirYear, it.title, it.originalTitle, it.firstAirYear,
            ) }
            .sortedByDescending { it.second }
        // As with films, only Auto resolves a candidate; Ambiguous and None store a status with
        // the attempt time.
        when (val decision = VideoMatchScoring.decide(scored)) {
            is MatchDecision.Auto -> resolveSeries(
                seriesKey, decision.candidate, decision.score, MatchStatus.AutoMatched, now,
            )
            MatchDecision.Ambiguous -> matches.upsertSeriesMatch(SeriesMatch(
                seriesKey = seriesKey,
                status = MatchStatus.NeedsConfirmation,
                lastAttemptMs = now,
            ))
            MatchDecision.None -> matches.upsertSeriesMatch(SeriesMatch(
                seriesKey = seriesKey,
                status = MatchStatus.NoMatch,
                lastAttemptMs = now,
            ))
        }
    }

    /**
     * The score is fixed at 1.0 with status ManuallyMatched, bypassing scoring like
     * applyManualMovieMatch.
     */
    suspend fun applyManualSeriesMatch(seriesKey: String, candidate: SeriesCandidate) {
        resolveSeries(seriesKey, candidate, score = 1.0, status = MatchStatus.ManuallyMatched, now = clock.nowMs())
    }

    private suspend fun resolveSeries(
        seriesKey: String,
        candidate: SeriesCandidate,
        score: Double,
        status: MatchStatus,
        now: Long,
    ) {
        // A failed lookup still stores the series from the candidate's fields with detailsAtMs 0,
        // so refreshSeriesDetails can complete it later.
        val details = runCatching { provider.getSeries(candidate.id) }.getOrNull()
        matches.upsertSeriesMatch(
            SeriesMatch(
                seriesKey = seriesKey,
                status = status,
                provider = provider.id,
                externalId = candidate.id.value,
                title = details?.title ?: candidate.title,
                originalTitle = details?.originalTitle ?: candidate.originalTitle,
                overview = details?.overview,
                firstAirYear = details?.firstAirYear ?: candidate.firstAirYear,
                genres = details?.genres ?: emptyList(),
                posterPath = details?.posterPath ?: candidate.posterPath,
                backdropPath = details?.backdropPath,
                matchScore = score,
                matchedAtMs = now,
                lastAttemptMs = now,
                firstAirDate = details?.firstAirDate,
                voteAverage = details?.voteAverage,
                voteCount = details?.voteCount,
                seriesStatus = details?.status,
                detailsAtMs = now.takeIf { details != null } ?: 0L,
            ),
        )
        // Credits and seasons are written only when details arrived, after the series row itself.
        if (details != null) {
            matches.replaceSeriesCredits(seriesKey, details.credits)
            storeSeasons(seriesKey, details.seasons)
        }
    }

    /** Completa i metadati extra di una serie già matchata e le sue stagioni. */
    suspend fun refreshSeriesDetails(seriesKey: String) {
        // The early returns mirror refreshMovieDetails: no stored row or no external id means
        // nothing is refreshed.
        val existing = matches.seriesMatchOnce(seriesKey) ?: return
        val externalId = existing.externalId ?: return
        val details = runCatching {
            provider.getSeries(ExternalId(existing.provider ?: provider.id, externalId))
        }.getOrNull() ?: return
        // A stored overview is kept. First air date, votes and seriesStatus are overwritten with
        // the provider's values.
        matches.upsertSeriesMatch(existing.copy(
            overview = existing.overview ?: details.overview,
            firstAirDate = details.firstAirDate,
            voteAverage = details.voteAverage,
            voteCount = details.voteCount,
            seriesStatus = details.status,
            detailsAtMs = clock.nowMs(),
        ))
        matches.replaceSeriesCredits(seriesKey, details.credits)
        // Seasons are refreshed on every successful detail lookup, which reapplies the
        // local-poster rule in storeSeasons.
        storeSeasons(seriesKey, details.seasons)
    }

    /**
     * first() takes one snapshot of the stored season rows, keyed by season number. Seasons
     * missing from the provider's list are not touched, since this method only upserts.
     */
    private suspend fun storeSeasons(seriesKey: String, seasons: List<SeasonMetadata>) {
        // Il poster locale di una stagione resta solo se il poster remoto non è cambiato
        val existing = matches.seasonMatches(seriesKey).first().associateBy { it.season }
        for (season in seasons) {
            val current = existing[season.number]
            // For example, if stored season 2 has poster A and a local file, and the provider
            // still reports poster A, the local path is kept. If it reports poster B or null, or
            // season 2 has no stored row, posterLocalPath becomes null.
            val keepLocal = current?.posterLocalPath?.takeIf { current.posterPath == season.posterPath }
            matches.upsertSeasonMatch(
                SeasonMatch(
                    seriesKey = seriesKey,
                    season = season.number,
                    name = season.name,
                    overview = season.overview,
                    airDate = season.airDate,
                    episodeCount = season.episodeCount,
                    posterPath = season.posterPath,
                    posterLocalPath = keepLocal,
                ),
            )
        }
    }

    /**
     * Prova il match di un episodio contro l'id esterno della serie.
     * Se il provider non restituisce l'episodio, registra nessuna corrispondenza.
     */
    suspend fun matchEpisode(
        episodeVideoId: String,
        season: Int,
        episodeNumber: Int,
        seriesExternalId: ExternalId,
    ) {
        // The single timestamp serves both the NoMatch and the matched branch.
        val now = clock.nowMs()
        // An exception or a null episode leads to a NoMatch row. There is no search or scoring,
        // because the episode is addressed directly by season and number.
        val details = runCatching {
            provider.getEpisode(seriesExternalId, season, episodeNumber)
        }.getOrNull() ?: run {
            matches.upsertVideoMatch(VideoMatch(
                videoId = episodeVideoId,
                status = MatchStatus.NoMatch,
                lastAttemptMs = now,
            ))
            // This return leaves matchEpisode itself, which works because run is inline.
            return
        }
        // externalId holds the series' external id value, not an episode id. refreshEpisodeDetails
        // sends it back to getEpisode together with the season and number it receives. The score
        // is fixed at 1.0, and detailsAtMs is set because details are present.
        matches.upsertVideoMatch(
            VideoMatch(
                videoId = episodeVideoId,
                status = MatchStatus.AutoMatched,
                provider = provider.id,
                externalId = seriesExternalId.value,
                title = details.title,
                overview = details.overview,
                stillPath = details.stillPath,
                matchScore = 1.0,
                matchedAtMs = now,
                lastAttemptMs = now,
                runtimeMinutes = details.runtimeMinutes,
                voteAverage = details.voteAverage,
                airDate = details.airDate,
                detailsAtMs = now,
            ),
        )
    }

    /** Completa i dettagli di un episodio già matchato. */
    suspend fun refreshEpisodeDetails(episodeVideoId: String, season: Int, episodeNumber: Int) {
        // Season and episode number come from the caller, because this code reads only the series
        // external id from the stored row.
        val existing = matches.videoMatchOnce(episodeVideoId) ?: return
        val externalId = existing.externalId ?: return
        val details = runCatching {
            // The provider id resolves the same way as in the other refresh methods: the stored id
            // first, then the current provider's.
            provider.getEpisode(ExternalId(existing.provider ?: provider.id, externalId), season, episodeNumber)
        }.getOrNull() ?: return
        // Titolo, descrizione e still già presenti hanno precedenza sul dettaglio provider
        matches.upsertVideoMatch(existing.copy(
            title = existing.title ?: details.title,
            overview = existing.overview ?: details.overview,
            stillPath = existing.stillPath ?: details.stillPath,
            voteAverage = details.voteAverage,
            airDate = details.airDate,
            detailsAtMs = clock.nowMs(),
        ))
    }
}
