// Stub of MusicBrainz WS/2 for the stub server: release search (a Lucene query scored over the
// releases of stubs/musicbrainz.json) and release lookup with media, tracks, labels, relations and
// release group, as the `inc` parameter asks.
package app.talnoto.stubs

import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class MusicBrainzStub(private val releases: List<JsonObject>) : StubHandler {

    override fun handle(request: StubRequest): StubResponse {
        if (!request.path.startsWith("/release")) return notFound()
        val mbid = request.path.removePrefix("/release").trim('/')
        if (mbid.isEmpty()) return search(request.query["query"].orEmpty(), request.query["limit"]?.toIntOrNull() ?: 25)
        val release = releases.firstOrNull { it.text("id") == mbid } ?: return notFound()
        return StubResponse.json(lookup(release, request.query["inc"].orEmpty().split('+', ' ')))
    }

    /**
     * Clauses (`field:(words)`, `field:word`, bare words) are joined by AND; the words of one clause
     * by OR. A release matches when each clause finds a word in its field; the score is the share
     * of the query's words it holds.
     */
    private fun search(query: String, limit: Int): StubResponse {
        val clauses = CLAUSE.findAll(query).filter { it.value != "AND" }
            .groupBy({ it.groupValues[1] }, { searchWords(it.groupValues[2] + it.groupValues[3]) })
            .mapValues { it.value.flatten() }
        val found = releases.mapNotNull { release ->
            var hits = 0
            for ((field, words) in clauses) {
                val text = searchWords(
                    when (field) {
                        "release" -> release.text("title")
                        "artist" -> artistOf(release)
                        "date" -> release.text("date")
                        "" -> release.text("title") + " " + artistOf(release)
                        else -> null
                    },
                )
                val n = words.count { it in text }
                if (n == 0) return@mapNotNull null
                hits += n
            }
            val total = clauses.values.sumOf { it.size }
            if (total == 0) null else release to 100 * hits / total
        }.sortedByDescending { it.second }.take(limit)
        return StubResponse.json(
            buildJsonObject {
                put("count", found.size)
                put("offset", 0)
                put("releases", JsonArray(found.map { (release, score) ->
                    JsonObject(
                        release - "media" - "relations" - "cover-art-archive" +
                            ("score" to JsonPrimitive(score)) +
                            ("track-count" to JsonPrimitive(release.objects("media").sumOf { it.objects("tracks").size })),
                    )
                }))
            },
        )
    }

    /** The release with the parts [inc] names; tracks get their positions and recording ids. */
    private fun lookup(release: JsonObject, inc: List<String>): JsonObject {
        val parts = INC_PARTS.filterKeys { it !in inc }.values
        val id = release.text("id")
        val media = release.objects("media").mapIndexed { disc, medium ->
            val tracks = medium.objects("tracks").mapIndexed { i, track ->
                JsonObject(
                    track + mapOf(
                        "position" to JsonPrimitive(i + 1),
                        "number" to JsonPrimitive("${i + 1}"),
                        "recording" to buildJsonObject {
                            put("id", UUID.nameUUIDFromBytes("$id/${disc + 1}/${i + 1}".toByteArray()).toString())
                            put("title", track["title"] ?: JsonPrimitive(""))
                        },
                    ),
                )
            }
            JsonObject(
                medium - "tracks" + ("position" to JsonPrimitive(disc + 1)) + ("track-count" to JsonPrimitive(tracks.size)) +
                    (if ("recordings" in inc) mapOf("tracks" to JsonArray(tracks)) else emptyMap()),
            )
        }
        return JsonObject(release.filterKeys { it !in parts } + ("media" to JsonArray(media)))
    }

    private fun artistOf(release: JsonObject) = release.objects("artist-credit").joinToString(" ") { it.text("name").orEmpty() }

    private fun notFound() = StubResponse.json(buildJsonObject { put("error", "Not Found") }, 404)

    private companion object {
        val CLAUSE = Regex("""(?:(\w+):)?(?:\(([^)]*)\)|(\S+))""")

        /** `inc` value → the key of the release it adds. */
        val INC_PARTS = mapOf(
            "artist-credits" to "artist-credit",
            "release-groups" to "release-group",
            "labels" to "label-info",
            "artist-rels" to "relations",
        )
    }
}
