package app.talnoto.core.data.music

/** Outcome of a recognition attempt, for the UI. */
sealed interface RecognizeOutcome {
    /**
     * The title may be null here, unlike Matched, which always carries one.
     */
    data class Refreshed(val title: String?) : RecognizeOutcome
    data object NeedsChoice : RecognizeOutcome
    data class Matched(val title: String) : RecognizeOutcome
    data object NoResult : RecognizeOutcome
}
