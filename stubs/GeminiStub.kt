// Stand-in for Gemini's generateContent API for the stub server, not a model: it answers a request
// with the tracks of its own small catalogue (stubs/gemini.json) that share words with the user's
// text (artist, title or tags), most shared words first, as the JSON array the app asks for in the
// reply's text. It needs any API key (`x-goog-api-key` or `key`) and a path
// `/models/{model}:generateContent`.
package app.talnoto.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class GeminiStub(private val tracks: List<JsonObject>) : StubHandler {

    override fun handle(request: StubRequest): StubResponse {
        if ((request.headers.getFirst("x-goog-api-key") ?: request.query["key"]).isNullOrBlank()) {
            return error(403, "PERMISSION_DENIED", "Method doesn't allow unregistered callers. Please use API Key.")
        }
        if (!Regex("/models/[^/:]+:generateContent").matches(request.path)) {
            return error(404, "NOT_FOUND", "models${request.path.substringAfter("/models")} is not found.")
        }
        val contents = Json.parseToJsonElement(request.body).jsonObject.objects("contents")
        val words = searchWords(contents.flatMap { it.objects("parts") }.joinToString(" ") { it.text("text").orEmpty() }).toSet()
        val found = tracks.map { track -> track to searchWords("${track.text("artist")} ${track.text("title")} ${track.text("tags")}").count { it in words } }
            .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
        val answer = JsonArray(found.map { JsonObject(it - "tags") })
        return StubResponse.json(
            buildJsonObject {
                putJsonArray("candidates") {
                    addJsonObject {
                        putJsonObject("content") {
                            put("role", "model")
                            putJsonArray("parts") { addJsonObject { put("text", answer.toString()) } }
                        }
                        put("finishReason", "STOP")
                    }
                }
            },
        )
    }

    private fun error(status: Int, code: String, message: String) = StubResponse.json(
        buildJsonObject {
            putJsonObject("error") {
                put("code", status)
                put("message", message)
                put("status", code)
            }
        },
        status,
    )
}
