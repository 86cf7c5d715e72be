/*
 * Holds the album match search screen's query fields, results and progress flags, defaulting to an
 * unsearched, unmatched album.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.MatchStatus

data class AlbumMatchSearchUiState(
    val queryTitle: String = "",
    val queryArtist: String = "",
    val queryYear: String = "",
    val results: List<AlbumMatchCandidateUi> = emptyList(),
    val isSearching: Boolean = false,
    val hasSearched: Boolean = false,
    val currentStatus: MatchStatus = MatchStatus.Unmatched,
    val done: Boolean = false,
)
