// Stand-in for Gumroad's licence check (`POST /v2/licenses/verify`) for the stub server: a licence
// server, so it always refuses: every key is unknown, the 404 with `success: false` by which Gumroad
// says a key does not exist for the product.
package app.talnoto.stubs

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object GumroadStub : StubHandler {
    override fun handle(request: StubRequest): StubResponse = StubResponse.json(
        buildJsonObject {
            put("success", false)
            put("message", "That license does not exist for the provided product.")
        },
        404,
    )
}
