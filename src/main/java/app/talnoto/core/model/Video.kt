package app.talnoto.core.model

import kotlin.math.abs

/** Erlaubte Abweichung zwischen gespeicherter und aktueller Dauer, bevor eine Fortsetzenposition verworfen wird. */
const val RESUME_DURATION_TOLERANCE_MS = 2_000L

/** Gibt die nutzbare Fortsetzenposition für [userData] relativ zur aktuellen [currentDurationMs] zurück (0 wenn keine). */
fun VideoUserData.effectiveResume(currentDurationMs: Long): Long {
    if (resumePositionMs <= 0L) return 0L
    val recordedDuration = resumeDurationMs
    // Checked only when both durations are known; recorded 3_600_000 versus current 3_603_000
    // differs 3_000, over tolerance, so dropped.
    if (currentDurationMs > 0L && recordedDuration > 0L &&
        abs(currentDurationMs - recordedDuration) > RESUME_DURATION_TOLERANCE_MS
    ) {
        return 0L // Dauer weicht zu stark ab → veraltete Position nicht verwenden
    }
    return resumePositionMs
}
