package app.talnoto.feature.radio

import app.talnoto.core.model.RadioStation

/**
 * State for the Radio tab.
 */
data class RadioUiState(
    /** Which tab is active. */
    val tab: RadioTab = RadioTab.Search,
    /** The live search-box text. */
    val query: String = "",
    /** Last search results. */
    val searchResults: List<RadioStation> = emptyList(),
    /** Whether a search request is in flight. */
    val searching: Boolean = false,
    /** Whether a search has been performed at least once. */
    val searched: Boolean = false,
    /** Favorite / saved stations. */
    val favorites: List<RadioStation> = emptyList(),
    /** Italian stations shown on the Italy tab. */
    val italy: List<RadioStation> = emptyList(),
    /** Whether the Italy tab is still loading. */
    val loadingItaly: Boolean = false,
    /** Currently selected genre chip, or null when none. */
    val selectedGenre: String? = null,
    /** Stations returned for the selected genre. */
    val genreResults: List<RadioStation> = emptyList(),
    /** Whether a genre-tag request is in flight. */
    val loadingGenre: Boolean = false,
    /** Id of the station currently playing, or null. */
    val playingStationId: String? = null,
    /** True when playback of a stream failed. */
    val playbackError: Boolean = false,
    /** True when a network request failed. */
    val networkError: Boolean = false,
)
