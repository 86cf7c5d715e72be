/*
 * Maps TMDB movie and TV responses into the app's video metadata types. It returns empty lists or
 * null instead of throwing when the token is blank, the ID comes from another provider, the
 * request fails or the JSON does not decode. Every public lookup goes through the private get,
 * which builds the URL under the base, adds the bearer header and retries transient failures with
 * doubling backoff on the IO dispatcher. Each caller decodes the raw body into its own DTO and
 * turns blank strings into null. Movie and series fetches also build credits through movieCredits
 * or seriesCast.
 */
package app.talnoto.core.metadata

import app.talnoto.core.data.video.CreditRole
import app.talnoto.core.data.video.EpisodeMetadata
import app.talnoto.core.data.video.ExternalId
import app.talnoto.core.data.video.ImageKind
import app.talnoto.core.data.video.ImageRef
import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.data.video.MovieCandidate
import app.talnoto.core.data.video.MovieMetadata
import app.talnoto.core.data.video.MovieQuery
import app.talnoto.core.data.video.SeasonMetadata
import app.talnoto.core.data.video.SeriesCandidate
import app.talnoto.core.data.video.SeriesMetadata
import app.talnoto.core.data.video.SeriesQuery
import app.talnoto.core.data.video.VideoMetadataProvider
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Dispatcher
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * TMDB-backed [VideoMetadataProvider], talking to TMDB directly over OkHttp +
 * kotlinx.serialization with a "Bearer" read-access token.
 *
 * An empty/blank token makes [isConfigured] false and every lookup returns empty/null
 * rather than throwing.
 */
class TmdbVideoMetadataProvider(
    private val accessToken: String,
    private val client: OkHttpClient = defaultClient(),
    private val baseUrl: String = "https://api.themoviedb.org/3",
    private val language: String = "it-IT",
) : VideoMetadataProvider {

    /**
     * Set as the provider of every ExternalId the searches create. The fetch methods compare
     * against it, so an ID from another provider returns null without making a request.
     */
    override val id: String = "tmdb"

    /**
     * Ignoring unknown keys lets the DTOs declare only the fields read here. Any other decode
     * failure is caught by runCatching at each call site and becomes an empty or null result.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Every lookup except getImages checks this first, so a blank token means no network request
     * is made.
     */
    val isConfigured: Boolean
        get() = accessToken.isNotBlank()

    override suspend fun searchMovie(query: MovieQuery): List<MovieCandidate> {
        if (!isConfigured) return emptyList()
        // The query's own language wins over the constructor default, and the year is sent only
        // when known. A null body means either a non-retryable HTTP status or that all retries
        // were used up.
        val body = get("/search/movie") {
            addQueryParameter("query", query.title)
            query.year?.let { addQueryParameter("year", it.toString()) }
            addQueryParameter("language", query.language ?: language)
        } ?: return emptyList()
        val response = runCatching { json.decodeFromString<TmdbSearchMovieResponse>(body) }.getOrNull()
            ?: return emptyList()
        // Release dates arrive as strings and take(4) keeps the year, so "2019-05-01" gives 2019
        // while an empty or malformed date gives null.
        return response.results.map { dto ->
            MovieCandidate(
                id = ExternalId(provider = id, value = dto.id.toString()),
                title = dto.title,
                originalTitle = dto.originalTitle,
                year = dto.releaseDate?.take(4)?.toIntOrNull(),
                posterPath = dto.posterPath,
                0.0,
            )
        }
    }

    override suspend fun searchSeries(query: SeriesQuery): List<SeriesCandidate> {
        if (!isConfigured) return emptyList()
        // Mirrors searchMovie, but the year filter uses first_air_date_year and the titles come
        // from name and originalName.
        val body = get("/search/tv") {
            addQueryParameter("query", query.title)
            query.firstAirYear?.let { addQueryParameter("first_air_date_year", it.toString()) }
            addQueryParameter("language", query.language ?: language)
        } ?: return emptyList()
        val response = runCatching { json.decodeFromString<TmdbSearchTvResponse>(body) }.getOrNull()
            ?: return emptyList()
        return response.results.map { dto ->
            SeriesCandidate(
                id = ExternalId(provider = id, value = dto.id.toString()),
                title = dto.name,
                originalTitle = dto.originalName,
                firstAirYear = dto.firstAirDate?.take(4)?.toIntOrNull(),
                posterPath = dto.posterPath,
                0.0,
            )
        }
    }

    // ---- Enrichment fetches -------------------------------------------------------------
    //
    // Plain fetch-by-id: the provider has no opinion on freshness/caching policy.

    override suspend fun getMovie(id: ExternalId): MovieMetadata? {
        // An ID stamped by another provider is rejected, since its value is not a TMDB movie id.
        if (!isConfigured || id.provider != this.id) return null
        // The id value becomes part of the path: "/movie/603" is appended after the base's "/3"
        // segment, giving .../3/movie/603.
        val body = get("/movie/${id.value}") {
            addQueryParameter("language", language)
            // Director + top-billed cast come from the same movie payload, not a separate
            // /credits round-trip, so details+credits stays one request per movie.
            addQueryParameter("append_to_response", "credits")
        } ?: return null
        val dto = runCatching { json.decodeFromString<TmdbMovieDto>(body) }.getOrNull() ?: return null
        // Blank overview and release date become null, so callers need only a null check. Genres
        // default to an empty list when the payload omits them.
        return MovieMetadata(
            id = id,
            title = dto.title,
            originalTitle = dto.originalTitle,
            year = dto.releaseDate?.take(4)?.toIntOrNull(),
            overview = dto.overview?.takeIf { it.isNotBlank() },
            runtimeMinutes = dto.runtime,
            genres = dto.genres.orEmpty().map { it.name },
            posterPath = dto.posterPath,
            backdropPath = dto.backdropPath,
            emptyList(),
            releaseDate = dto.releaseDate?.takeIf { it.isNotBlank() },
            // null when nobody has voted yet
            voteAverage = dto.voteAverage?.takeIf { (dto.voteCount ?: 0) > 0 },
            voteCount = dto.voteCount?.takeIf { it > 0 },
            credits = movieCredits(dto.credits),
        )
    }

    override suspend fun getSeries(id: ExternalId): SeriesMetadata? {
        if (!isConfigured || id.provider != this.id) return null
        val body = get("/tv/${id.value}") {
            addQueryParameter("language", language)
            // Rolling cast across the whole series in one request.
            addQueryParameter("append_to_response", "aggregate_credits")
        } ?: return null
        // The aggregateCredits field holds the appended aggregate_credits block that seriesCast
        // reads.
        val dto = runCatching { json.decodeFromString<TmdbTvDto>(body) }.getOrNull() ?: return null
        // Credits list creators ahead of cast. Creator positions come from mapIndexedNotNull, so
        // each keeps its index in the original createdBy list: creators "A", "" and "B" give A at
        // 0 and B at 2. Cast positions restart at 0, so the two roles must be told apart by role,
        // not by position.
        return SeriesMetadata(
            id = id,
            title = dto.name,
            originalTitle = dto.originalName,
            firstAirYear = dto.firstAirDate?.take(4)?.toIntOrNull(),
            overview = dto.overview?.takeIf { it.isNotBlank() },
            totalSeasons = dto.numberOfSeasons,
            genres = dto.genres.orEmpty().map { it.name },
            posterPath = dto.posterPath,
            backdropPath = dto.backdropPath,
            emptyList(),
            firstAirDate = dto.firstAirDate?.takeIf { it.isNotBlank() },
            voteAverage = dto.voteAverage?.takeIf { (dto.voteCount ?: 0) > 0 },
            voteCount = dto.voteCount?.takeIf { it > 0 },
            status = dto.status?.takeIf { it.isNotBlank() },
            credits = (dto.createdBy.orEmpty().mapIndexedNotNull { index, creator ->
                creator.name.takeIf { it.isNotBlank() }?.let { MediaCredit(CreditRole.Creator, it, position = index) }
            } + seriesCast(dto.aggregateCredits)),
            seasons = dto.seasons.orEmpty()
                // season 0 is TMDB's "Specials" bucket
                .filter { it.seasonNumber > 0 }
                .map { season ->
                    SeasonMetadata(
                        seriesId = id,
                        number = season.seasonNumber,
                        name = season.name?.takeIf { it.isNotBlank() },
                        overview = season.overview?.takeIf { it.isNotBlank() },
                        episodeCount = season.episodeCount,
                        airDate = season.airDate?.takeIf { it.isNotBlank() },
                        posterPath = season.posterPath,
                    )
                },
        )
    }

    /**
     * Directors first (crew order, distinct, at most 3), then the top-billed cast sorted
     * by TMDB's `order`.
     */
    private fun movieCredits(credits: TmdbCreditsDto?): List<MediaCredit> {
        // distinct runs before take, so a director named twice in the crew still leaves room for
        // up to three different names.
        val directors = credits?.crew.orEmpty()
            .filter { it.job == "Director" && it.name.isNotBlank() }
            .map { it.name }
            .distinct()
            .take(3)
            .mapIndexed { index, name -> MediaCredit(CreditRole.Director, name, position = index) }
        // Cast entries without an order sort after every ordered one, and sortedBy is stable, so
        // ties keep payload order. Only the first CAST_LIMIT entries are kept, renumbered from 0,
        // so positions have no gaps even when TMDB's order values do.
        val cast = credits?.cast.orEmpty()
            .filter { it.name.isNotBlank() }
            .sortedBy { it.order ?: Int.MAX_VALUE }
            .take(CAST_LIMIT)
            .mapIndexed { index, c ->
                MediaCredit(
                    role = CreditRole.Cast,
                    name = c.name,
                    character = c.character?.takeIf { it.isNotBlank() },
                    profilePath = c.profilePath,
                    position = index,
                )
            }
        // Director and cast positions each start at 0 independently.
        return directors + cast
    }

    /** Aggregate cast: each actor's first listed role supplies the character. */
    private fun seriesCast(credits: TmdbCreditsDto?): List<MediaCredit> =
        credits?.cast.orEmpty()
            .filter { it.name.isNotBlank() }
            .take(CAST_LIMIT)
            .mapIndexed { index, c ->
                MediaCredit(
                    role = CreditRole.Cast,
                    name = c.name,
                    character = c.roles?.firstOrNull()?.character?.takeIf { it.isNotBlank() },
                    profilePath = c.profilePath,
                    position = index,
                )
            }

    override suspend fun getSeason(seriesId: ExternalId, season: Int): SeasonMetadata? {
        if (!isConfigured || seriesId.provider != id) return null
        // The season number goes into the path unchecked, so season 0 reaches TMDB here even
        // though getSeries filters it out.
        val body = get("/tv/${seriesId.value}/season/$season") {
            addQueryParameter("language", language)
        } ?: return null
        val dto = runCatching { json.decodeFromString<TmdbSeasonDto>(body) }.getOrNull() ?: return null
        // number echoes the requested season rather than a value read from the payload.
        return SeasonMetadata(
            seriesId = seriesId,
            number = season,
            name = dto.name?.takeIf { it.isNotBlank() },
            overview = dto.overview?.takeIf { it.isNotBlank() },
            // counted from the payload's episode list; null when the list is absent
            episodeCount = dto.episodes?.size,
            airDate = dto.airDate?.takeIf { it.isNotBlank() },
            posterPath = dto.posterPath,
        )
    }

    override suspend fun getEpisode(seriesId: ExternalId, season: Int, episode: Int): EpisodeMetadata? {
        if (!isConfigured || seriesId.provider != id) return null
        val body = get("/tv/${seriesId.value}/season/$season/episode/$episode") {
            addQueryParameter("language", language)
        } ?: return null
        val dto = runCatching { json.decodeFromString<TmdbEpisodeDto>(body) }.getOrNull() ?: return null
        // The episode mapping has no vote count to test, so voteAverage is dropped only when it is
        // exactly 0.0.
        return EpisodeMetadata(
            seriesId = seriesId,
            season = season,
            episode = episode,
            title = dto.name?.takeIf { it.isNotBlank() },
            overview = dto.overview?.takeIf { it.isNotBlank() },
            runtimeMinutes = dto.runtime,
            stillPath = dto.stillPath,
            airDate = dto.airDate?.takeIf { it.isNotBlank() },
            voteAverage = dto.voteAverage?.takeIf { it > 0.0 },
        )
    }

    /**
     * Returns an empty list for any id and kind without making a request.
     */
    override suspend fun getImages(id: ExternalId, kind: ImageKind): List<ImageRef> = emptyList()

    /**
     * Shared GET on the IO dispatcher. Returns the body, or `null` for an HTTP error that
     * is not worth retrying. Network I/O failures, HTTP 429 and 5xx are retried up to
     * [MAX_ATTEMPTS] times in total with a backoff starting at [INITIAL_BACKOFF_MS] and
     * doubling after each retry; when every attempt fails, `null` is returned.
     */
    private suspend fun get(path: String, configure: HttpUrl.Builder.() -> Unit): String? =
        withContext(Dispatchers.IO) {
            // HttpUrl.run brings HttpUrl's companion into scope, so the toHttpUrl extension on
            // baseUrl resolves.
            HttpUrl.run {
                // Backoff state lasts across attempts. With 500 ms and three attempts, the waits
                // are 500 ms after the first failure and 1000 ms after the second.
                var backoffMs = INITIAL_BACKOFF_MS
                // The URL and request are rebuilt on every attempt, so configure can run up to
                // three times and must do nothing beyond adding parameters.
                repeat(MAX_ATTEMPTS) { attempt ->
                    val url = baseUrl.toHttpUrl().newBuilder()
                        .addPathSegments(path.removePrefix("/"))
                        .apply(configure)
                        .build()
                    val request = Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer $accessToken")
                        .header("Accept", "application/json")
                        .build()
                    val result: Result<String?> = try {
                        // use closes the response on every branch, including the error ones, so
                        // the connection is released before any retry.
                        client.newCall(request).execute().use { response ->
                            if (response.isSuccessful) {
                                Result.success(response.body.string())
                            } else if (response.code == 429 || response.code >= 500) {
                                // Rate-limited / server error: worth another try.
                                Result.failure(IOException("TMDB HTTP ${response.code}"))
                            } else {
                                // Other 4xx: the request itself is the problem, not the
                                // connection - a retry would be wasted latency, not a rescue.
                                Result.success(null)
                            }
                        }
                    } catch (e: IOException) {
                        // Only IOException is caught, which covers connection, timeout and read
                        // failures from execute. These, together with the failures built for 429
                        // and 5xx, are the retried cases.
                        Result.failure(e)
                    }
                    // A success holding null, which comes from a non-retryable status such as 404,
                    // also ends the loop at once and is returned as null.
                    if (result.isSuccess) return@withContext result.getOrNull()
                    // There is no delay after the last attempt, so a complete failure waits 1.5
                    // seconds in total on top of the call times.
                    if (attempt < MAX_ATTEMPTS - 1) {
                        delay(backoffMs)
                        backoffMs *= 2
                    }
                }
                // Reached only when every attempt ended in a retryable failure.
                null
            }
        }

    companion object {
        /** Initial backoff between retry attempts; doubles each subsequent retry. */
        private const val INITIAL_BACKOFF_MS = 500L
        /** Total attempts for a transient network/5xx/429 failure. */
        private const val MAX_ATTEMPTS = 3
        /**
         * Limits both movie and series cast lists.
         */
        private const val CAST_LIMIT = 12
        private const val ARTWORK_HOST_CONCURRENCY = 4

        /**
         * The 15-second call timeout bounds each whole attempt. Three attempts plus 1.5 seconds of
         * backoff can therefore keep get busy for roughly 46.5 seconds before it returns null.
         */
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.SECONDS)
            // Caps concurrent requests per host.
            .dispatcher(
                Dispatcher().apply {
                    // Each defaultClient call creates its own Dispatcher, so the limit of 4
                    // concurrent requests per host applies per client. Further requests to the
                    // same host wait in its queue.
                    maxRequestsPerHost = ARTWORK_HOST_CONCURRENCY
                },
            )
            .build()
    }
}
