/*
 * Outcomes of an AI suggestion request: each failure kind is a payload-free data object, and only
 * Success carries tracks, in the list form that SuggestionMatcher.match takes.
 */
package app.talnoto.core.data.ai

sealed interface SuggestionResult {
    data object RateLimited : SuggestionResult
    data object NotConfigured : SuggestionResult
    data object ModelUnavailable : SuggestionResult
    data object InvalidKey : SuggestionResult
    data object NetworkError : SuggestionResult
    data object BadResponse : SuggestionResult
    /** Raw suggestions, not yet matched against the library. */
    data class Success(val tracks: List<SuggestedTrack>) : SuggestionResult
}
