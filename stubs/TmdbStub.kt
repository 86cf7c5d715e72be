// Stub of TMDB API v3 and its image host for the stub server: movie and TV search (query words and
// year over stubs/tmdb.json), movie and TV details with credits, season, episode; images are
// stubs/stub-image.png under every image path the data names. API calls need a Bearer token.
package app.talnoto.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Serves TMDB paths from one JSON tree, with the set of image paths gathered once at construction
 * from every key ending in _path.
 */
class TmdbStub(data: JsonObject, private val png: ByteArray) {
    private val movies = data.objects("movies")
    private val series = data.objects("series")
    private val imagePaths = buildSet { collectPaths(data) }

    fun api(request: StubRequest): StubResponse {
        // Any non-blank token passes here, unlike TMDB, which checks the key and also takes it as
        // an api_key query parameter.
        if (request.headers.getFirst("Authorization")?.removePrefix("Bearer ").isNullOrBlank()) {
            return error(401, 7, "Invalid API key: You must be granted a valid key.")
        }
        val p = request.path.trim('/').split('/')
        val q = request.query
        val append = q["append_to_response"].orEmpty().split(',')
        val show = if (p[0] == "tv") series.firstOrNull { it.text("id") == p.getOrNull(1) } else null
        val season = show?.objects("seasons")?.firstOrNull { it.text("season_number") == p.getOrNull(3) }
        val found: JsonElement? = when {
            p == listOf("search", "movie") -> results(movies, "title", "original_title", "release_date", q["query"], q["year"])
            p == listOf("search", "tv") -> results(series, "name", "original_name", "first_air_date", q["query"], q["first_air_date_year"])
            p[0] == "movie" && p.size == 2 ->
                movies.firstOrNull { it.text("id") == p[1] }?.let { JsonObject(if ("credits" in append) it else it - "credits") }
            show != null && p.size == 2 -> tvDetails(show, "aggregate_credits" in append)
            p.size == 4 && p[2] == "season" -> season
            p.size == 6 && p[4] == "episode" -> season?.objects("episodes")?.firstOrNull { it.text("episode_number") == p[5] }
            else -> null
        }
        return found?.let { StubResponse.json(it) } ?: error(404, 34, "The resource you requested could not be found.")
    }

    fun image(request: StubRequest): StubResponse {
        // /<size bucket>/<file path>
        val path = "/" + request.path.trim('/').substringAfter('/')
        // The size segment is not checked, so every size gives the same bytes, unlike TMDB's host,
        // which scales each image.
        return if (path in imagePaths) StubResponse(200, png, "image/png") else StubResponse(404, ByteArray(0))
    }

    /** Entries holding every word of [query] in either title, of year [year] when given; top-level fields only. */
    private fun results(entries: List<JsonObject>, title: String, original: String, date: String, query: String?, year: String?) =
        buildJsonObject {
            val words = searchWords(query)
            val hits = entries.filter { entry ->
                val text = searchWords(entry.text(title) + " " + entry.text(original))
                words.isNotEmpty() && words.all { it in text } && (year == null || entry.text(date).orEmpty().startsWith(year))
            }
            // All hits come back as page 1 without total_pages, and the page parameter is ignored,
            // unlike TMDB, which pages results by 20.
            put("page", 1)
            put("results", JsonArray(hits.map { entry -> JsonObject(entry.filterValues { it is JsonPrimitive }) }))
            put("total_results", hits.size)
        }

    /** The series with its seasons listed without their episodes, as TMDB's details give them. */
    private fun tvDetails(show: JsonObject, credits: Boolean): JsonObject {
        val seasons = show.objects("seasons")
        val summaries = seasons.map { JsonObject(it - "episodes" + ("episode_count" to JsonPrimitive(it.objects("episodes").size))) }
        return JsonObject(
            (if (credits) show else show - "aggregate_credits") + ("seasons" to JsonArray(summaries)) +
                ("number_of_seasons" to JsonPrimitive(seasons.count { it.text("season_number") != "0" })),
        )
    }

    private fun MutableSet<String>.collectPaths(element: JsonElement) {
        when (element) {
            is JsonObject -> element.forEach { (key, value) ->
                if (key.endsWith("_path") && value is JsonPrimitive) value.content.let(::add) else collectPaths(value)
            }
            is JsonArray -> element.forEach { collectPaths(it) }
            else -> Unit
        }
    }

    private fun error(status: Int, code: Int, message: String) = StubResponse.json(
        buildJsonObject {
            put("success", false)
            put("status_code", code)
            put("status_message", message)
        },
        status,
    )
}
