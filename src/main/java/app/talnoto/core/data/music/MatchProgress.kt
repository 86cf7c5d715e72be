package app.talnoto.core.data.music

data class MatchProgress(
    val phase: MatchPhase = MatchPhase.Idle,
    val done: Int = 0,
    val total: Int = 0,
    val heavy: Boolean = false,
    // When this pass started (epoch ms); used for the remaining-time estimate.
    val startedAtMs: Long = 0L,
) {
    val running: Boolean get() = phase != MatchPhase.Idle
}
