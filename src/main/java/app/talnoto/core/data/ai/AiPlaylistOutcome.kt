package app.talnoto.core.data.ai

/**
 * The result of building an AI playlist — everything the UI needs to report
 * what happened, including enough detail to explain a partial match.
 */
sealed interface AiPlaylistOutcome {

    /** The playlist was persisted. [unmatched] is what the model suggested but the library lacks. */
    data class Created(
        val playlistId: String,
        val name: String,
        val trackIds: List<String>,
        val suggestedCount: Int,
        val unmatched: List<SuggestedTrack>,
    ) : AiPlaylistOutcome

    /** The model answered, but none of its tracks are in the local library. */
    data class NoMatches(val suggestedCount: Int) : AiPlaylistOutcome

    /** Blank request — nothing to send. */
    data object EmptyRequest : AiPlaylistOutcome

    /** The AI provider isn't set up. */
    data object NotConfigured : AiPlaylistOutcome
    /**
     * Each of these mirrors the SuggestionResult of the same name; create returns it before
     * touching any playlist, so, like NoMatches and EmptyRequest, nothing is persisted.
     */
    data object RateLimited : AiPlaylistOutcome
    data object InvalidKey : AiPlaylistOutcome
    data object ModelUnavailable : AiPlaylistOutcome
    data object NetworkError : AiPlaylistOutcome
    data object BadResponse : AiPlaylistOutcome
}
