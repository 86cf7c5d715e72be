/*
 * Progress snapshot of a preparing session, read by the UI.
 */
package app.talnoto.core.data.music

/** UI view of a preparing session. */
data class PreparationUi(
    val step: Int,
    val steps: Int,
    val phase: MatchPhase,
    val done: Int,
    val total: Int,
    val etaMs: Long?,
    val startedAtMs: Long,
) {
    /**
     * A total of zero or less gives 0; done 3 of total 4 gives 0.75; done above total clamps to 1.
     */
    val fraction: Float get() = if (total <= 0) 0f else (done.toFloat() / total).coerceIn(0f, 1f)
}
