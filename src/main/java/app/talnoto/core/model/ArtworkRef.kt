package app.talnoto.core.model

/**
 * Both URIs default to null, so ArtworkRef(seed) carries only the seed.
 */
data class ArtworkRef(
    val seed: Int,
    /** Optional image URI. */
    val uri: String? = null,
    /** Optional alternative image URI. */
    val fallbackUri: String? = null,
)
