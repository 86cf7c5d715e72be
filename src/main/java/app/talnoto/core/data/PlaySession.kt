package app.talnoto.core.data

/**
 * One listening session: which track, how long it ran, and whether it played
 * through or was skipped.
 */
data class PlaySession(
    val trackId: String,
    val startedAtMs: Long,
    val playedMs: Long,
    val durationMs: Long,
    val completed: Boolean,
    val skipped: Boolean,
)
