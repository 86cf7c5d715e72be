package app.talnoto.core.data.ai

/**
 * Something that can propose tracks for a free-text brief.
 */
interface SimilarTracksProvider {
    /** True when the provider is set up and can be asked for suggestions. */
    fun isConfigured(): Boolean

    /**
     * Suggests up to [count] tracks that plausibly match [request].
     */
    suspend fun suggest(request: String, count: Int): SuggestionResult
}
