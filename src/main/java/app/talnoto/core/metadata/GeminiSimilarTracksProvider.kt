/*
 * Sends a free-text music request to Gemini and turns the reply into a capped list of tracks.
 * suggest checks the key, builds the POST with body(), runs the blocking call on the IO dispatcher
 * and maps the HTTP status to a SuggestionResult. Only a 2xx body reaches parse, which decodes
 * twice: first the response envelope through the private Reply classes, then the model's joined
 * text as the JSON array itself. The class keeps no mutable state between calls.
 */
package app.talnoto.core.metadata

import app.talnoto.core.data.ai.SimilarTracksProvider
import app.talnoto.core.data.ai.SuggestedTrack
import app.talnoto.core.data.ai.SuggestionResult
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * [SimilarTracksProvider] on Gemini's `generateContent` REST API: the listener's request goes as
 * the user's text, a system instruction asks for a JSON array of `{artist, title}`, and the reply's
 * text becomes [SuggestedTrack]s. A blank [apiKey] means not configured: nothing is sent.
 */
class GeminiSimilarTracksProvider(
    private val apiKey: String,
    model: String = "",
    private val baseUrl: String = "https://generativelanguage.googleapis.com/v1beta",
    private val client: OkHttpClient = defaultClient(),
) : SimilarTracksProvider {

    /**
     * A blank or whitespace-only model name falls back to DEFAULT_MODEL, so the URL never ends in
     * "models/:generateContent".
     */
    private val model = model.ifBlank { DEFAULT_MODEL }

    private val json = Json { ignoreUnknownKeys = true }

    override fun isConfigured(): Boolean = apiKey.isNotBlank()

    override suspend fun suggest(request: String, count: Int): SuggestionResult {
        // Returns before building or sending anything when the key is blank; the model name is not
        // checked.
        if (!isConfigured()) return SuggestionResult.NotConfigured
        val call = Request.Builder()
            .url("$baseUrl/models/$model:generateContent")
            .header("x-goog-api-key", apiKey)
            .header("User-Agent", USER_AGENT)
            .post(body(request, count).toString().toRequestBody("application/json".toMediaType()))
            .build()
        // execute() blocks, so the call runs on the IO dispatcher; use closes the response once
        // the body is read.
        return withContext(Dispatchers.IO) {
            try {
                client.newCall(call).execute().use { response ->
                    val text = response.body.string()
                    // Order matters: a 2xx is parsed first, then 429. A 400, 401 or 403 is
                    // InvalidKey only when its body mentions an API key; a 400 about something
                    // else falls to BadResponse. A 404 or 503 means ModelUnavailable.
                    when {
                        response.isSuccessful -> parse(text, count)
                        response.code == 429 -> SuggestionResult.RateLimited
                        response.code in KEY_STATUSES && KEY_ERROR.containsMatchIn(text) -> SuggestionResult.InvalidKey
                        response.code == 404 || response.code == 503 -> SuggestionResult.ModelUnavailable
                        else -> SuggestionResult.BadResponse
                    }
                }
            } catch (_: IOException) {
                // Only IOException, which includes OkHttp's timeouts, becomes NetworkError; any
                // other exception propagates to the caller.
                SuggestionResult.NetworkError
            }
        }
    }

    /**
     * The response schema makes the model answer with the bare array, which is what lets parse
     * decode the model's text directly as a List<Suggestion>.
     */
    private fun body(request: String, count: Int) = buildJsonObject {
        putJsonObject("systemInstruction") {
            putJsonArray("parts") {
                addJsonObject {
                    put(
                        "text",
                        "You suggest music for a playlist. Answer with up to $count real, released tracks that fit " +
                            "the listener's request, each once, as a JSON array of objects with \"artist\" and \"title\".",
                    )
                }
            }
        }
        putJsonArray("contents") {
            addJsonObject {
                put("role", "user")
                putJsonArray("parts") { addJsonObject { put("text", request) } }
            }
        }
        putJsonObject("generationConfig") {
            put("responseMimeType", "application/json")
            putJsonObject("responseSchema") {
                put("type", "ARRAY")
                putJsonObject("items") {
                    put("type", "OBJECT")
                    putJsonObject("properties") {
                        putJsonObject("artist") { put("type", "STRING") }
                        putJsonObject("title") { put("type", "STRING") }
                    }
                    putJsonArray("required") { add("artist"); add("title") }
                }
            }
        }
    }

    /** The first candidate's text as the array asked for; anything else is a bad response. */
    private fun parse(body: String, count: Int): SuggestionResult = runCatching {
        // first() throws on an empty candidates list, and runCatching turns that into BadResponse.
        // Joining all parts with no separator rebuilds one string even when the text is split
        // across parts.
        val text = json.decodeFromString<Reply>(body).candidates.first().content.parts.joinToString("") { it.text }
        val tracks = json.decodeFromString<List<Suggestion>>(text)
            .filter { it.artist.isNotBlank() && it.title.isNotBlank() }
            .map { SuggestedTrack(it.artist.trim(), it.title.trim()) }
        // take caps the list even when the model returns more than count. A count of 0 gives
        // Success with an empty list; a negative count makes take throw, which ends as
        // BadResponse.
        SuggestionResult.Success(tracks.take(count))
    }.getOrDefault(SuggestionResult.BadResponse)

    @Serializable
    private data class Reply(val candidates: List<Candidate> = emptyList())

    /**
     * Every field has a default, so a candidate without content decodes to empty text, and
     * decoding that empty text as an array fails into BadResponse.
     */
    @Serializable
    private data class Candidate(val content: Content = Content())

    @Serializable
    private data class Content(val parts: List<Part> = emptyList())

    @Serializable
    private data class Part(val text: String = "")

    @Serializable
    private data class Suggestion(val artist: String = "", val title: String = "")

    companion object {
        /** The model asked when none is configured. */
        const val DEFAULT_MODEL = "gemini-2.5-flash"

        private const val USER_AGENT = "TalnoTo (Android)"

        /** Statuses under which Gemini reports a missing, wrong or expired key ("API key not valid", API_KEY_INVALID). */
        private val KEY_STATUSES = setOf(400, 401, 403)
        private val KEY_ERROR = Regex("API[ _]key", RegexOption.IGNORE_CASE)

        /** Generating many suggestions takes a while: a long read and call timeout. */
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .callTimeout(90, TimeUnit.SECONDS)
            .build()
    }
}
