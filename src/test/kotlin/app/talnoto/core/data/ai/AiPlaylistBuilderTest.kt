/*
 * Drives the AI playlist builder with a hand-written suggestion provider. The provider records
 * every (request, count) call and returns whatever `answer` the test has set. The same fake
 * library fills both of the builder's library parameters, so a playlist the builder saves can be
 * read back from `library.playlists`. The tests cover a blank request, an unconfigured provider, a
 * provider failure, suggestions with no library match, and a successful build.
 */
package app.talnoto.core.data.ai

import app.talnoto.core.data.fake.FakeLibraryRepository
import app.talnoto.core.data.fake.MockCatalog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class AiPlaylistBuilderTest {
    private val library = FakeLibraryRepository()
    /**
     * Stays empty if the builder never reaches the provider, which the blank-request test relies
     * on.
     */
    private val requests = mutableListOf<Pair<String, Int>>()
    /**
     * Both fields are read at call time, so a test sets them before it calls `create`.
     */
    private var configured = true
    private var answer: SuggestionResult = SuggestionResult.Success(emptyList())
    private val provider = object : SimilarTracksProvider {
        override fun isConfigured() = configured
        override suspend fun suggest(request: String, count: Int): SuggestionResult {
            requests += request to count
            return answer
        }
    }
    /**
     * The fake library is passed twice, once for each library parameter.
     */
    private val builder = AiPlaylistBuilder(provider, library, library)

    private fun create(request: String) = runBlocking { builder.create(request) }
    private fun savedPlaylists() = runBlocking { library.playlists.first() }

    @Test
    fun blankRequestAsksNothing() {
        // A request made only of spaces and a newline is turned away before the provider is asked
        // anything.
        assertEquals(AiPlaylistOutcome.EmptyRequest, create(" \n "))
        assertEquals(emptyList<Pair<String, Int>>(), requests)
    }

    @Test
    fun unconfiguredProviderIsReported() {
        configured = false
        assertEquals(AiPlaylistOutcome.NotConfigured, create("jazz"))
    }

    @Test
    fun providerFailureIsReportedAndNothingIsSaved() {
        answer = SuggestionResult.RateLimited
        assertEquals(AiPlaylistOutcome.RateLimited, create("jazz"))
        assertEquals(emptyList<Any>(), savedPlaylists())
    }

    @Test
    fun suggestionsMissingFromTheLibraryCreateNoPlaylist() {
        // This artist and title are not in the fake catalog, so the suggestion cannot be matched.
        answer = SuggestionResult.Success(listOf(SuggestedTrack("Nobody", "Nothing At All")))
        // `suggestedCount` is the number of suggestions the provider gave (one here), not the
        // number matched (zero).
        assertEquals(AiPlaylistOutcome.NoMatches(suggestedCount = 1), create("jazz"))
        assertEquals(emptyList<Any>(), savedPlaylists())
    }

    @Test
    fun matchedSuggestionsBecomeAPlaylistNamedAfterTheRequest() {
        val missing = SuggestedTrack("Nobody", "Nothing At All")
        answer = SuggestionResult.Success(listOf(SuggestedTrack("Marco Ferrante", "Tram di notte"), missing))
        val outcome = create("  late \n night   jazz ") as AiPlaylistOutcome.Created
        val tram = MockCatalog.tracks.first { it.title == "Tram di notte" }.id
        // The request is trimmed and its inner runs of whitespace collapse to single spaces before
        // it reaches the provider, which is asked for 80 tracks.
        assertEquals(listOf("late night jazz" to 80), requests)
        // The playlist name is the cleaned request after the "IA · " prefix.
        assertEquals("IA · late night jazz", outcome.name)
        // Matched suggestions become library track ids in `trackIds`. Suggestions with no match
        // are returned unchanged in `unmatched`.
        assertEquals(listOf(tram) to listOf(missing), outcome.trackIds to outcome.unmatched)
        // Only the matched track is stored in the saved playlist.
        assertEquals(listOf(tram), runBlocking { library.playlistTracks(outcome.playlistId).first() }.map { it.id })
    }
}
