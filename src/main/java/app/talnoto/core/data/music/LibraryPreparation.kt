package app.talnoto.core.data.music

/**
 * Pure derivation of the "preparing library" panel state from the current
 * [MatchProgress]. Returns null unless a heavy pass is running.
 */
object LibraryPreparation {

    const val HEAVY_UNITS = 20

    // The ETA needs a few finished units to average before projecting.
    private const val MIN_UNITS_FOR_ETA = 3

    fun state(progress: MatchProgress, nowMs: Long): PreparationUi? {
        if (!progress.running || !progress.heavy) return null
        val remaining = progress.total - progress.done
        val projected =
            if (
                progress.done >= MIN_UNITS_FOR_ETA &&
                remaining > 0 &&
                nowMs > progress.startedAtMs
            ) {
                val elapsed = (nowMs - progress.startedAtMs).toDouble()
                (elapsed / progress.done * remaining).toLong()
            } else {
                null
            }
        return PreparationUi(
            step = if (progress.phase == MatchPhase.Details) 2 else 1,
            steps = 2,
            phase = progress.phase,
            done = progress.done,
            total = progress.total,
            etaMs = projected,
            startedAtMs = progress.startedAtMs,
        )
    }
}
