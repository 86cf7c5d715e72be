// Stub of the Radio Browser directory's JSON API for the stub server: station search by name,
// country, tag and language (case-insensitive parts of the field, most voted first, `limit`), station
// by uuid, click counting (`/json/url/{uuid}`), over the stations of stubs/radio-browser.json. Every
// station streams stubs/stub-stream.wav from `/stream/{uuid}.wav`; its logo is stubs/stub-image.png.
package app.talnoto.stubs

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class RadioBrowserStub(
    private val stations: List<JsonObject>,
    private val stream: ByteArray,
    private val png: ByteArray,
) : StubHandler {
    private val clicks = ConcurrentHashMap<String, Int>()

    /** The clicks registered for the station [uuid] since the server started. */
    fun clicks(uuid: String): Int = clicks[uuid] ?: 0

    override fun handle(request: StubRequest): StubResponse {
        val p = request.path.trim('/').split('/')
        val station = stations.firstOrNull { it.text("stationuuid") == p.last().substringBefore('.') }
        return when {
            p == listOf("json", "stations", "search") -> list(search(request.query), request.root)
            p.take(3) == listOf("json", "stations", "byuuid") -> list(listOfNotNull(station), request.root)
            p.take(2) == listOf("json", "url") && station != null -> {
                clicks.merge(station.text("stationuuid")!!, 1, Int::plus)
                StubResponse.json(
                    buildJsonObject {
                        put("ok", true)
                        put("message", "retrieved station url")
                        put("stationuuid", station.text("stationuuid"))
                        put("url", streamUrl(station, request.root))
                    },
                )
            }
            p[0] == "stream" && station != null -> StubResponse(200, stream, "audio/wav")
            p[0] == "logo" && station != null -> StubResponse(200, png, "image/png")
            else -> StubResponse(404, "Not Found".toByteArray(), "text/plain")
        }
    }

    private fun search(query: Map<String, String>): List<JsonObject> {
        val filters = FIELDS.filterKeys { !query[it].isNullOrBlank() }
        return stations.filter { station ->
            filters.all { (param, field) ->
                val text = station.text(field).orEmpty()
                (if (field in LISTS) text.split(',') else listOf(text)).any { it.contains(query[param]!!.trim(), ignoreCase = true) }
            }
        }.sortedByDescending { it.text("votes")?.toIntOrNull() ?: 0 }.take(query["limit"]?.toIntOrNull() ?: 100_000)
    }

    /** The stations with the fields the stub gives them: stream, logo, codec and click count. */
    private fun list(found: List<JsonObject>, root: String): StubResponse = StubResponse.json(
        JsonArray(
            found.map { station ->
                val uuid = station.text("stationuuid")
                JsonObject(
                    station + mapOf(
                        "url" to JsonPrimitive(streamUrl(station, root)),
                        "url_resolved" to JsonPrimitive(streamUrl(station, root)),
                        "favicon" to JsonPrimitive("$root/logo/$uuid.png"),
                        "codec" to JsonPrimitive("WAV"),
                        "bitrate" to JsonPrimitive(64),
                        "lastcheckok" to JsonPrimitive(1),
                        "clickcount" to JsonPrimitive(clicks(uuid!!)),
                    ),
                )
            },
        ),
    )

    private fun streamUrl(station: JsonObject, root: String) = "$root/stream/${station.text("stationuuid")}.wav"

    private companion object {
        /** Search parameter → station field. */
        val FIELDS = mapOf("name" to "name", "country" to "country", "tag" to "tags", "language" to "language")

        /** Fields holding comma-separated values, each matched alone. */
        val LISTS = setOf("tags", "language")
    }
}
