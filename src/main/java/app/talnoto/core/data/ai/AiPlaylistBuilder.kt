package app.talnoto.core.data.ai

import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.PlaylistRepository

/**
 * Builds an AI playlist end to end: ask the provider for suggestions, then
 * resolve them against the real local library and persist what matched.
 *
 * Pure orchestration — every collaborator is injected (the provider through
 * [SimilarTracksProvider], the persistence through two narrow ports).
 */
class AiPlaylistBuilder(
    private val provider: SimilarTracksProvider,
    private val library: LibraryRepository,
    private val playlists: PlaylistRepository,
    private val suggestionCount: Int = SUGGESTION_COUNT,
) {

    val isConfigured: Boolean get() = provider.isConfigured()
    suspend fun create(request: String): AiPlaylistOutcome {
        // Whitespace runs collapse to one space before the 200-character cap, so the cap counts
        // visible text; "  jazz \n  night " becomes "jazz night".
        val query = request.trim().replace(Regex("\\s+"), " ").take(MAX_REQUEST_CHARS)
        // A whitespace-only request trims to empty and returns here without calling the provider.
        if (query.isEmpty()) return AiPlaylistOutcome.EmptyRequest
        // Checked before the provider call; suggest() can still report NotConfigured, which is
        // handled below.
        if (!provider.isConfigured()) return AiPlaylistOutcome.NotConfigured

        // Each provider failure maps to the outcome of the same name.
        val suggestions = when (val result = provider.suggest(query, suggestionCount)) {
            is SuggestionResult.Success -> result.tracks
            SuggestionResult.NotConfigured -> return AiPlaylistOutcome.NotConfigured
            SuggestionResult.RateLimited -> return AiPlaylistOutcome.RateLimited
            SuggestionResult.InvalidKey -> return AiPlaylistOutcome.InvalidKey
            SuggestionResult.ModelUnavailable -> return AiPlaylistOutcome.ModelUnavailable
            SuggestionResult.NetworkError -> return AiPlaylistOutcome.NetworkError
            SuggestionResult.BadResponse -> return AiPlaylistOutcome.BadResponse
        }

        val refs = library.trackRefs()
        val match = SuggestionMatcher.match(suggestions, refs)
        // Returns before anything is persisted, so an empty playlist is never created.
        if (match.matched.isEmpty()) {
            return AiPlaylistOutcome.NoMatches(suggestedCount = suggestions.size)
        }

        // Named from the normalized query, so the name holds no newlines or doubled spaces.
        val name = playlistName(query)
        val ids = match.matched.map { it.ref.id }
        val playlistId = playlists.create(name)
        playlists.addTracks(playlistId, ids)
        return AiPlaylistOutcome.Created(
            playlistId = playlistId,
            name = name,
            trackIds = ids,
            suggestedCount = suggestions.size,
            unmatched = match.unmatched,
        )
    }

    companion object {
        /** Longest free-text request sent to the provider, in characters. */
        const val MAX_REQUEST_CHARS = 200

        // Default number of tracks asked from the provider.
        const val SUGGESTION_COUNT = 80

        /** The playlist is named after the request, cut to 50 characters. */
        fun playlistName(request: String): String =
            "IA · " + request.take(50).trimEnd()
    }
}
