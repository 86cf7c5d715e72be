package app.talnoto.core.metadata

import app.talnoto.core.data.music.AlbumCredit
import app.talnoto.core.data.music.AlbumQuery
import app.talnoto.core.data.music.MusicMetadataProvider
import app.talnoto.core.data.music.RecordingRef
import app.talnoto.core.data.music.ReleaseCandidate
import app.talnoto.core.data.music.ReleaseMetadata
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * MusicBrainz metadata provider: release search and release lookup over the
 * WS/2 JSON API. Every request goes through [awaitRateLimit] first, and
 * 429/5xx/transport failures are retried with exponential backoff.
 */
class MusicBrainzProvider(
    private val client: OkHttpClient = defaultClient(),
    private val baseUrl: String = "https://musicbrainz.org/ws/2",
    /** Identifies the app + a contact URL. */
    private val userAgent: String = DEFAULT_USER_AGENT,
) : MusicMetadataProvider {

    override val id: String = "musicbrainz"

    /**
     * Unknown fields are ignored, so new keys in a response do not fail parsing, which would
     * otherwise surface as null.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Single-flight gate + timestamp of the last request — see [awaitRateLimit]. */
    private val rateLimitMutex = Mutex()

    /**
     * Read and written only inside rateLimitMutex. The starting value of 0 means the first request
     * never waits.
     */
    @Volatile
    private var lastRequestAtMs = 0L

    override suspend fun searchAlbum(query: AlbumQuery): List<ReleaseCandidate> {
        // Walk the cascade: each tier is one MusicBrainz call, and we only
        // descend while the previous tier found NOTHING — a failed call
        // stops the walk outright.
        for (luceneQuery in MusicBrainzQueries.cascade(query)) {
            when (val candidates = searchOnce(luceneQuery)) {
                // A failed call must not fall through to the broader tiers, because they would be
                // run against a provider that is failing.
                null -> return emptyList() // request failure — stop, report no matches
                else -> if (candidates.isNotEmpty()) return candidates // first hit wins
            }
        }
        // This is reached when every tier came back empty, or when the cascade yields no queries.
        return emptyList()
    }

    /**
     * One `release/` search call. Returns the parsed candidates (possibly an
     * empty list = a real miss so the cascade descends), or `null` when the
     * request or the parsing failed so the cascade stops.
     */
    private suspend fun searchOnce(luceneQuery: String): List<ReleaseCandidate>? {
        // The trailing slash is kept, so the URL path ends in "release/" followed by an empty
        // segment.
        val body = get("/release/") {
            addQueryParameter("query", luceneQuery)
            // Each tier fetches at most 10 candidates.
            addQueryParameter("limit", "10")
        } ?: return null

        // This non-local return makes a parse failure stop the cascade in the same way as a failed
        // request.
        return runCatching { json.decodeFromString(MbReleaseSearchResponse.serializer(), body) }
            .getOrElse { return null }
            .releases
            .map { dto ->
                ReleaseCandidate(
                    releaseMbid = dto.id,
                    releaseGroupMbid = dto.releaseGroup?.id,
                    title = dto.title,
                    artist = dto.artistCredit.joinArtistNames(),
                    date = dto.date.takeUnless { it.isNullOrBlank() },
                    trackCount = dto.trackCount,
                    // Missing score ranks as 0.
                    score = dto.score ?: 0,
                )
            }
    }

    override suspend fun getRelease(releaseMbid: String): ReleaseMetadata? {
        val body = get("/release/$releaseMbid") {
            addQueryParameter("inc", "recordings+artist-credits+release-groups+labels+artist-rels")
        } ?: return null

        val dto = runCatching { json.decodeFromString(MbReleaseDetailDto.serializer(), body) }
            .getOrElse { return null }

        // discNumber comes from the medium's position in `media`, which is
        // what disambiguates 1-01 (disc 1) from 2-01 (disc 2).
        val tracks = buildList {
            // The disc number is this list index plus one, not any position field on the medium.
            dto.media.orEmpty().forEachIndexed { discIndex, medium ->
                medium.tracks.orEmpty().forEachIndexed { trackIndex, track ->
                    add(
                        RecordingRef(
                            recordingMbid = track.recording?.id,
                            title = track.title,
                            // `position` is 1-indexed on the track; fall back
                            // to the in-disc ordinal if it is missing.
                            position = track.position ?: (trackIndex + 1),
                            discNumber = discIndex + 1,
                        ),
                    )
                }
            }
        }

        // Label — join every label name on the release (distinct, in order) into one
        // tag value; null when MusicBrainz lists none. Catalog number — every `catalog-number`
        // across the label-info, joined the same way; null when none.
        val label = dto.labelInfo.orEmpty().mapNotNull { it.label?.name?.trim()?.takeIf(String::isNotEmpty) }.distinct().joinToString(" / ").takeIf(String::isNotBlank)
        // Entries are trimmed and de-duplicated, so two label-info rows with the same catalog
        // number give one value.
        val catalogNumber = dto.labelInfo.orEmpty().mapNotNull { it.catalogNumber?.trim()?.takeIf(String::isNotEmpty) }.distinct().joinToString(" / ").takeIf(String::isNotBlank)

        // Country — null when MusicBrainz gave none or a blank one.
        val country = dto.country?.takeIf(String::isNotBlank)

        // Release type — the release GROUP's primary + secondary types, "+"-joined
        // (e.g. "Album + Compilation", or just "Album"); null when the group omitted them.
        val releaseType = releaseTypeOf(dto.releaseGroup)

        // Barcode (UPC/EAN) — null when MusicBrainz omitted it. Media format — every
        // medium's format joined (e.g. "CD", "Vinyl").
        val barcode = dto.barcode?.takeIf(String::isNotBlank)
        // Repeated formats collapse into one, e.g. two CD media give "CD", while a CD and a DVD
        // give "CD + DVD".
        val format = dto.media.orEmpty().mapNotNull { it.format?.takeIf(String::isNotBlank) }.distinct().joinToString(" + ").takeIf(String::isNotBlank)

        // Number of discs from the `media` list — null when absent or empty.
        val trueDiscCount = dto.media?.size?.takeIf { it > 0 }

        // Producer/engineer credits — the relations we care about, with their target artist.
        val credits = dto.relations.orEmpty().mapNotNull { relation ->
            val type = relation.type?.lowercase()?.takeIf { it in CREDIT_TYPES }
            // Lower-casing happens before the CREDIT_TYPES check, so the match ignores case.
            // Relations with no artist or a blank name are dropped.
            val name = relation.artist?.name?.trim()?.takeIf(String::isNotEmpty)
            if (type != null && name != null) AlbumCredit(role = type, name = name) else null
        }

        return ReleaseMetadata(
            releaseMbid = dto.id,
            releaseGroupMbid = dto.releaseGroup?.id,
            title = dto.title,
            artist = dto.artistCredit.joinArtistNames(),
            date = dto.date.takeUnless { it.isNullOrBlank() },
            recordings = tracks,
            label = label,
            catalogNumber = catalogNumber,
            country = country,
            releaseType = releaseType,
            barcode = barcode,
            mediaFormat = format,
            discCount = trueDiscCount,
            credits = credits.distinct(),
        )
    }

    /** Release-group primary + secondary types ("Album", "Album + Compilation"); null when absent. */
    private fun releaseTypeOf(group: MbReleaseGroupRefDto?): String? =
        listOfNotNull(group?.primaryType)
            .plus(group?.secondaryTypes.orEmpty())
            .filter(String::isNotBlank)
            .joinToString(" + ")
            .takeIf(String::isNotBlank)

    /**
     * MusicBrainz artist-credit names joined as a single display string:
     * each credit's `name` in order, space separated and trimmed; empty
     * when there are no credits.
     */
    private fun List<MbArtistCreditDto>?.joinArtistNames(): String =
        orEmpty().joinToString(" ") { it.name }.trim().ifBlank { "" }

    /**
     * GET with rate-limiting + exponential backoff on 429/5xx/transport
     * failures. Returns the response body string on 2xx, `null` on a
     * non-retryable status (4xx other than 429) or once the retries are
     * exhausted.
     */
    private suspend fun get(
        path: String,
        params: HttpUrl.Builder.() -> Unit,
    ): String? = withContext(Dispatchers.IO) {
        var attempt = 0
        var backoffMs = INITIAL_BACKOFF_MS
        while (attempt < MAX_ATTEMPTS) {
            // The URL is rebuilt from a fresh builder on each attempt, so re-applying params never
            // duplicates query parameters.
            val url = baseUrl.toHttpUrl().newBuilder()
                .addPathSegments(path.removePrefix("/"))
                .apply(params)
                .addQueryParameter("fmt", "json")
                .build()

            val request = Request.Builder()
                .url(url)
                .header("User-Agent", userAgent)
                .header("Accept", "application/json")
                .build()

            val result: Result<String?> = try {
                // Rate-limit every outbound call: keep at least MIN_INTERVAL_MS
                // since the last request before dispatching.
                awaitRateLimit()
                client.newCall(request).execute().use { response ->
                    when {
                        // A 2xx response is read in full into memory before the response is
                        // closed.
                        response.isSuccessful -> Result.success(response.body.string())
                        // Any other status below 500 except 429 is a hard stop.
                        response.code != 429 && response.code < 500 -> Result.success(null)
                        // 429 and 5xx are retried with backoff.
                        else -> Result.failure(IOException("MusicBrainz HTTP ${response.code}"))
                    }
                }
            } catch (e: IOException) {
                // Only IOException is turned into a retry, including OkHttp timeouts. Any other
                // exception goes to the caller.
                Result.failure(e)
            }

            when {
                // This also covers Result.success(null) from a hard 4xx, which returns null at
                // once without a retry.
                result.isSuccess -> return@withContext result.getOrNull()
                // Retryable failure — sleep with exponential backoff and retry.
                // (Last attempt: no delay, fall through to the loop exit.)
                attempt < MAX_ATTEMPTS - 1 -> {
                    // With MAX_ATTEMPTS = 3 there are at most two sleeps: 500 ms, then 1000 ms.
                    delay(backoffMs)
                    backoffMs *= 2
                    attempt++
                }
                // Exhausted retries on a transport/5xx failure.
                else -> return@withContext null
            }
        }
        null
    }

    /**
     * Single-flight rate limiter. Holds [rateLimitMutex], then sleeps just
     * long enough to keep at least [MIN_INTERVAL_MS] between consecutive
     * outbound calls.
     */
    private suspend fun awaitRateLimit() = rateLimitMutex.withLock {
        val now = System.currentTimeMillis()
        val elapsed = now - lastRequestAtMs
        // A negative elapsed (wall clock moved backwards) skips the wait, and so does the first
        // call, since 0 makes elapsed huge. Example: 300 ms since the last call gives delay(800).
        if (elapsed in 0 until MIN_INTERVAL_MS) delay(MIN_INTERVAL_MS - elapsed)
        // The timestamp is read after the delay and still under the lock, so the next caller
        // measures from this dispatch. The lock is released before the HTTP call, so calls can
        // overlap, but their starts are at least 1.1 s apart.
        lastRequestAtMs = System.currentTimeMillis()
    }

    companion object {
        /** User-Agent sent with every request: app name, version and a contact URL. */
        const val DEFAULT_USER_AGENT = "TalnoToOS/0.2 ( https://code.example/media-player )"

        /** Minimum spacing between requests. */
        private const val MIN_INTERVAL_MS = 1_100L

        /**
         * This counts total attempts, the first call included, so there are at most two retries.
         */
        private const val MAX_ATTEMPTS = 3
        private const val INITIAL_BACKOFF_MS = 500L

        /** MusicBrainz relation types we surface as producer/engineer credits. */
        private val CREDIT_TYPES = setOf(
            "producer", "engineer", "mix", "mastering", "recording",
            "arranger", "composer", "lyricist", "photography", "design",
            "art direction",
        )

        /** Build a client with short connect/read/call timeouts. */
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.SECONDS)
            .build()
    }
}
