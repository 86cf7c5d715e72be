// Stub server: small working replacements of the outside services the app talks to, on 127.0.0.1,
// for tests and runs. Each service is a StubHandler mounted at its own path prefix (the ones of
// Endpoints.underStub), so one base URL points every client here; its data lies beside this file.
package app.talnoto.stubs

import app.talnoto.core.metadata.Endpoints
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/** One request, its path taken after the handler's prefix; [root] is the URL of that prefix. */
class StubRequest(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Headers,
    val body: String,
    val root: String,
)

class StubResponse(val status: Int, val body: ByteArray, val contentType: String = "application/json") {
    companion object {
        fun json(element: JsonElement, status: Int = 200) = StubResponse(status, element.toString().toByteArray())
    }
}

fun interface StubHandler {
    fun handle(request: StubRequest): StubResponse
}

/** Listens on 127.0.0.1:[port] (0: any free port) with the data files of [dataDir]. */
class StubServer(port: Int = 0, private val dataDir: File = File("stubs")) : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    private val png = File(dataDir, "stub-image.png").readBytes()

    val radioBrowser = RadioBrowserStub(data("radio-browser.json").objects("stations"), File(dataDir, "stub-stream.wav").readBytes(), png)

    init {
        val at = Endpoints.underStub("")
        val releases = data("musicbrainz.json").objects("releases")
        mount(at.musicBrainz, MusicBrainzStub(releases))
        mount(at.coverArtArchive, CoverArtArchiveStub(releases, png))
        val tmdb = TmdbStub(data("tmdb.json"), png)
        mount(at.tmdb, tmdb::api)
        mount(at.tmdbImages, tmdb::image)
        mount(at.radioBrowser, radioBrowser)
        mount(at.pCloudHosts!!.single(), PCloudStub(data("pcloud.json"), File(dataDir, "pcloud")))
        mount(at.gumroad, GumroadStub)
        mount(at.gemini, GeminiStub(data("gemini.json").objects("tracks")))
        server.start()
    }

    fun data(name: String): JsonObject = Json.parseToJsonElement(File(dataDir, name).readText()).jsonObject

    fun mount(prefix: String, handler: StubHandler) {
        server.createContext(prefix) { exchange ->
            val uri = exchange.requestURI
            val request = StubRequest(
                method = exchange.requestMethod,
                path = uri.path.removePrefix(prefix),
                query = formValues(uri.rawQuery.orEmpty()),
                headers = exchange.requestHeaders,
                body = exchange.requestBody.readBytes().decodeToString(),
                root = "http://${exchange.requestHeaders.getFirst("Host")}$prefix",
            )
            val response = runCatching { handler.handle(request) }
                .getOrElse { StubResponse(500, (it.message ?: "error").toByteArray(), "text/plain") }
            exchange.responseHeaders.set("Content-Type", response.contentType)
            exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
            exchange.responseBody.use { it.write(response.body) }
        }
    }

    override fun close() = server.stop(0)
}

/** The values of a query string or a form body (`a=1&b=2`). */
fun formValues(raw: String): Map<String, String> = raw.split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
}

fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

fun JsonObject.objects(key: String): List<JsonObject> = (this[key] as? List<*>).orEmpty().map { it as JsonObject }

/** Lower-case words without accents, as a search engine compares them. */
fun searchWords(text: String?): List<String> =
    Normalizer.normalize(text.orEmpty(), Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()
        .split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

/** Starts the stub server by hand: `main [port]` (default 8089) serves until stopped. */
fun main(args: Array<String>) {
    val server = StubServer(port = args.firstOrNull()?.toInt() ?: 8089)
    println("Stub server at ${server.baseUrl} (stop with Ctrl+C)")
}
