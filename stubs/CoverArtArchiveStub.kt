// Stub of the Cover Art Archive for the stub server: the image list and the image bytes
// (stubs/stub-image.png) of the releases of stubs/musicbrainz.json whose "cover-art-archive" has a
// front cover, by release or by release group.
package app.talnoto.stubs

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class CoverArtArchiveStub(private val releases: List<JsonObject>, private val png: ByteArray) : StubHandler {

    override fun handle(request: StubRequest): StubResponse {
        val parts = request.path.trim('/').split('/')
        val id = parts.getOrNull(1)
        val release = when (parts[0]) {
            "release" -> releases.firstOrNull { it.text("id") == id }?.takeIf(::hasFront)
            "release-group" -> releases.firstOrNull { (it["release-group"] as? JsonObject)?.text("id") == id && hasFront(it) }
            else -> null
        }
        if (release == null || parts.size > 3 || parts.size == 3 && (parts[0] != "release" || parts[2] !in FILES)) {
            return StubResponse(404, "Not Found".toByteArray(), "text/plain")
        }
        // Image paths get the PNG bytes directly with status 200, whereas the real Cover Art
        // Archive answers image requests with a redirect to where the file is stored.
        if (parts.size == 3) return StubResponse(200, png, "image/png")
        val images = "${request.root}/release/${release.text("id")}"
        return StubResponse.json(
            buildJsonObject {
                putJsonArray("images") {
                    addJsonObject {
                        put("front", true)
                        put("back", false)
                        putJsonArray("types") { add("Front") }
                        put("image", "$images/${FILES[0]}")
                        putJsonObject("thumbnails") {
                            put("250", "$images/${FILES[1]}")
                            put("500", "$images/${FILES[2]}")
                        }
                    }
                }
            },
        )
    }

    private fun hasFront(release: JsonObject) = (release["cover-art-archive"] as? JsonObject)?.text("front") == "true"

    private companion object {
        val FILES = listOf("1.png", "1-250.png", "1-500.png")
    }
}
