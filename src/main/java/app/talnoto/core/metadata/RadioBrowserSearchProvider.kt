/*
 * Each public lookup hands a URL-building lambda to get, which applies it to baseUrl, performs a
 * blocking GET on the IO dispatcher and yields the body or null. stations then decodes that body
 * as a station array, records in lastRequestFailed whether this failed and converts each entry
 * with toCandidate. The four searches share one query shape and differ only in the field they
 * filter on. registerClick goes through get directly, so it never changes lastRequestFailed.
 */
package app.talnoto.core.metadata

import app.talnoto.core.data.radio.RadioSearchProvider
import app.talnoto.core.data.radio.RadioStationCandidate
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * [RadioSearchProvider] on the Radio Browser directory's JSON API: station search by name,
 * country, tag or language (working stations only, most voted first), lookup by uuid, and click
 * registration (`/json/url/{uuid}`), which the directory counts for its popularity lists.
 * A failed search gives an empty list and sets [lastRequestFailed].
 */
class RadioBrowserSearchProvider(
    private val client: OkHttpClient = MusicBrainzProvider.defaultClient(),
    private val baseUrl: String = "https://de1.api.radio-browser.info",
) : RadioSearchProvider {

    override val id: String = "radio-browser"

    /**
     * Volatile because suspending calls may set it from different IO threads; concurrent calls
     * overwrite each other, so it reflects whichever one finished last.
     */
    @Volatile
    override var lastRequestFailed: Boolean = false
        private set

    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun searchByName(name: String, limit: Int) = search("name", name, limit)

    override suspend fun searchByCountry(country: String, limit: Int) = search("country", country, limit)

    override suspend fun searchByTag(tag: String, limit: Int) = search("tag", tag, limit)

    override suspend fun searchByLanguage(language: String, limit: Int) = search("language", language, limit)

    override suspend fun stationByUuid(uuid: String): RadioStationCandidate? =
        stations { addPathSegments("json/stations/byuuid").addPathSegment(uuid) }?.firstOrNull()

    override suspend fun registerClick(uuid: String) {
        // addPathSegment encodes the uuid as one segment, so a slash in it is escaped rather than
        // adding a path level. The reply is parsed and then dropped, and any failure is ignored.
        get { addPathSegments("json/url").addPathSegment(uuid) }
            ?.let { runCatching { json.decodeFromString<RadioBrowserUrlClickDto>(it) } }
    }

    /**
     * For example, name "  jazz " with limit 20 requests
     * json/stations/search?name=jazz&limit=20&hidebroken=true&order=votes&reverse=true. A failed
     * call gives an empty list.
     */
    private suspend fun search(field: String, value: String, limit: Int): List<RadioStationCandidate> =
        stations {
            addPathSegments("json/stations/search")
            addQueryParameter(field, value.trim())
            addQueryParameter("limit", "$limit")
            addQueryParameter("hidebroken", "true")
            addQueryParameter("order", "votes")
            addQueryParameter("reverse", "true")
        }.orEmpty()

    /** The stations of one call, or null when it failed; [lastRequestFailed] tells which. */
    private suspend fun stations(url: HttpUrl.Builder.() -> Unit): List<RadioStationCandidate>? {
        val stations = get(url)?.let { body ->
            runCatching { json.decodeFromString<List<RadioBrowserStationDto>>(body) }.getOrNull()
        }
        lastRequestFailed = stations == null
        return stations?.mapNotNull { it.toCandidate() }
    }

    private suspend fun get(url: HttpUrl.Builder.() -> Unit): String? = withContext(Dispatchers.IO) {
        // A malformed baseUrl makes toHttpUrl throw here, outside the try, so it surfaces as an
        // exception rather than as null.
        val request = Request.Builder()
            .url(baseUrl.toHttpUrl().newBuilder().apply(url).build())
            .header("User-Agent", USER_AGENT)
            .build()
        try {
            client.newCall(request).execute().use { if (it.isSuccessful) it.body.string() else null }
        } catch (_: IOException) {
            null
        }
    }

    /** The resolved stream first, the URL as listed as its fallback; a station without either is dropped. */
    private fun RadioBrowserStationDto.toCandidate(): RadioStationCandidate? {
        val stream = urlResolved.ifBlank { url }
        if (uuid.isBlank() || stream.isBlank()) return null
        return RadioStationCandidate(
            uuid = uuid,
            name = name.trim(),
            streamUrl = stream,
            homepage = homepage.ifBlank { null },
            logoUrl = favicon.ifBlank { null },
            codec = codec.ifBlank { null },
            bitrateKbps = bitrate.takeIf { it > 0 },
            country = country.ifBlank { null },
            countryCode = countryCode.ifBlank { null },
            languages = language.commaList(),
            tags = tags.commaList(),
            votes = votes,
            streamUrlFallbacks = listOf(url).filter { it.isNotBlank() && it != stream },
        )
    }

    /**
     * "rock, jazz,,pop " gives [rock, jazz, pop]; an empty string gives an empty list.
     */
    private fun String.commaList() = split(',').map { it.trim() }.filter { it.isNotEmpty() }

    companion object {
        private const val USER_AGENT = "TalnoTo (Android)"
    }
}
