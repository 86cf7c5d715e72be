package app.talnoto.os

import java.util.Base64

import kotlin.text.Charsets

object RouteKeys {
    // Library keys may contain characters that are not allowed in navigation
    // route segments, such as `/` and `:`. URL-safe Base64 without padding gives
    // a deterministic opaque route argument that decodes back to the exact key.
    fun encode(key: String): String =
        Base64
            .getUrlEncoder()
            .withoutPadding()
            .encodeToString(key.toByteArray(Charsets.UTF_8))

    /**
     * Throws IllegalArgumentException on input that is not URL-safe Base64; for example "YS9i"
     * decodes to "a/b".
     */
    fun decode(encoded: String): String = String(Base64.getUrlDecoder().decode(encoded), Charsets.UTF_8)
}
