/*
 * Holds the video match search screen's state: the query, found candidates, search progress,
 * current match status, provider availability and completion.
 */
package app.talnoto.feature.video

import app.talnoto.core.model.MatchStatus

data class VideoMatchSearchUiState(
    val query: String = "",
    val results: List<MatchCandidateUi> = emptyList(),
    val isSearching: Boolean = false,
    val hasSearched: Boolean = false,
    val currentStatus: MatchStatus = MatchStatus.Unmatched,
    val providerConfigured: Boolean = true,
    val done: Boolean = false,
)
