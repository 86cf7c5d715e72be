package app.talnoto.core.data.ai

/**
 * The suggestion list split into the part found in the local library and the
 * part the library doesn't have.
 */
data class MatchOutcome(
    val matched: List<MatchedTrack>,
    val unmatched: List<SuggestedTrack>,
)
