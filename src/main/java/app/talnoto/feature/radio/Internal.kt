package app.talnoto.feature.radio

import app.talnoto.core.data.radio.RadioStationCandidate

/**
 * State of the radio screen: selected tab, search, the Italy list and genre browsing.
 */
internal data class Internal(
    val tab: RadioTab = RadioTab.Search,
    val query: String = "",
    val searchResults: List<RadioStationCandidate> = emptyList(),
    val searching: Boolean = false,
    val searched: Boolean = false,
    val italy: List<RadioStationCandidate> = emptyList(),
    val loadingItaly: Boolean = false,
    val selectedGenre: String? = null,
    val genreResults: List<RadioStationCandidate> = emptyList(),
    val loadingGenre: Boolean = false,
    val networkError: Boolean = false,
)
