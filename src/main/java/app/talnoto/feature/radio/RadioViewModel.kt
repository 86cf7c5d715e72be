package app.talnoto.feature.radio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.RadioRepository
import app.talnoto.core.data.radio.RadioSearchProvider
import app.talnoto.core.data.radio.RadioStationCandidate
import app.talnoto.core.data.radio.isLiveRadio
import app.talnoto.core.data.radio.liveRadioStationId
import app.talnoto.core.data.radio.toLiveTrack
import app.talnoto.core.data.radio.toRadioStation
import app.talnoto.core.model.RadioStation
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The curated genre chips — label to tag. */
val CuratedGenres: List<Pair<String, String>> = listOf(
    "Pop" to "pop",
    "Rock" to "rock",
    "Jazz" to "jazz",
    "Classica" to "classical",
    "Elettronica" to "electronic",
    "Dance" to "dance",
    "News" to "news",
    "Talk" to "talk",
)

/**
 * Owns the selected tab and the results of the three catalog searches (by name,
 * by country and by tag), and merges them with the saved
 * [RadioRepository.stations] and the [PlaybackRepository] state into one
 * immutable [RadioUiState].
 */
class RadioViewModel(
    private val radio: RadioRepository,
    private val search: RadioSearchProvider,
    private val playback: PlaybackRepository,
) : ViewModel() {

    private var fallbackJob: Job? = null

    private var genreJob: Job? = null

    private var italyJob: Job? = null

    private var searchJob: Job? = null

    private val internal = MutableStateFlow(Internal())

    /**
     * combine waits for all three flows, so uiState stays at the default RadioUiState() until each
     * has emitted.
     */
    val uiState: StateFlow<RadioUiState> = combine(
        internal, radio.stations, playback.state,
    ) { state, stations, player ->
        val savedIds = stations.map { it.id }.toSet()

        // Catalog candidates become stations, flagged as favorite when already saved.
        fun merged(list: List<RadioStationCandidate>): List<RadioStation> =
            list.map { it.toRadioStation(it.uuid in savedIds) }

        // Only a live radio track counts as "now playing" here.
        val liveTrack = player.current?.takeIf { it.isLiveRadio }

        RadioUiState(
            state.tab,
            state.query,
            merged(state.searchResults),
            state.searching,
            state.searched,
            stations,
            merged(state.italy),
            state.loadingItaly,
            state.selectedGenre,
            merged(state.genreResults),
            state.loadingGenre,
            liveTrack?.liveRadioStationId(),
            // Only live radio's own error counts: an error of any other track must not mark a stream as failing.
            liveTrack != null && player.error != null,
            state.networkError,
        )
    }.stateIn(viewModelScope, uiSharing, RadioUiState())

    /** Switches tabs and - for [RadioTab.Italy] - fetches that country's results, which require no typing at all. */
    fun selectTab(tab: RadioTab) {
        internal.update { it.copy(tab = tab) }
        // Results already loaded, or a load in flight, are reused. An empty result, including one
        // from a failed fetch, is fetched again on the next visit.
        if (tab == RadioTab.Italy && internal.value.italy.isEmpty() && !internal.value.loadingItaly) {
            loadItaly()
        }
    }

    /**
     * Clears the network error and re-runs the fetch behind the current tab.
     * For Genres the selection is cleared first, so that [selectGenre] does not
     * treat the same tag as already selected and actually fetches again.
     */
    fun retry() {
        internal.update { it.copy(networkError = false) }
        when (internal.value.tab) {
            // Re-running setQuery waits through the debounce again. A blank query has nothing to
            // retry.
            RadioTab.Search -> internal.value.query.takeIf { it.isNotBlank() }?.let(::setQuery)
            RadioTab.Italy -> loadItaly()
            RadioTab.Genres -> internal.value.selectedGenre?.let { genre ->
                internal.update { it.copy(selectedGenre = null) }
                selectGenre(genre)
            }

            RadioTab.Favorites -> Unit
        }
    }

    /** Stores [query] and searches by name after [SEARCH_DEBOUNCE_MS]; a new query cancels the pending search. */
    fun setQuery(query: String) {
        internal.update { it.copy(query = query) }
        // Cancel before the blank check so that a pending search for older text cannot overwrite
        // the cleared results.
        searchJob?.cancel()
        if (query.isBlank()) {
            internal.update { it.copy(searchResults = emptyList(), searching = false, searched = false) }
            return
        }
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            // The searching flag is only set after the debounce, so fast typing does not flash a
            // spinner on every keystroke.
            internal.update { it.copy(searching = true) }
            val results = search.searchByName(query)
            // An empty result only counts as a network error when the request itself failed.
            internal.update {
                it.copy(
                    searchResults = results,
                    searching = false,
                    searched = true,
                    networkError = results.isEmpty() && search.lastRequestFailed,
                )
            }
        }
    }

    private fun loadItaly() {
        italyJob?.cancel()
        // Set before launching so that a selectTab call made meanwhile sees the load and does not
        // start another one.
        internal.update { it.copy(loadingItaly = true) }
        italyJob = viewModelScope.launch {
            val results = search.searchByCountry("Italy")
            internal.update {
                it.copy(
                    italy = results,
                    loadingItaly = false,
                    networkError = results.isEmpty() && search.lastRequestFailed,
                )
            }
        }
    }

    /** Selects [tag] and fetches its stations; selecting the already selected tag keeps its results without re-fetching. */
    fun selectGenre(tag: String) {
        // Read before the update below, which overwrites selectedGenre.
        val sameGenre = internal.value.selectedGenre == tag
        internal.update {
            it.copy(
                selectedGenre = tag,
                genreResults = if (sameGenre) it.genreResults else emptyList(),
            )
        }
        if (sameGenre) return
        genreJob?.cancel()
        genreJob = viewModelScope.launch {
            internal.update { it.copy(loadingGenre = true) }
            val results = search.searchByTag(tag)
            internal.update {
                it.copy(
                    genreResults = results,
                    loadingGenre = false,
                    networkError = results.isEmpty() && search.lastRequestFailed,
                )
            }
        }
    }

    fun toggleFavorite(station: RadioStation) {
        viewModelScope.launch {
            // The new value is the opposite of the flag shown in the UI, which merged() derives
            // from the saved stations.
            radio.setFavorite(station, !station.favorite)
        }
    }

    /**
     * One play entry point: registers the click with the catalog (failures are
     * ignored), starts the station off its primary stream and, if that stream
     * errors, walks the station's fallback streams.
     */
    fun play(station: RadioStation) {
        // Launched on its own so that a slow or failing click registration never delays the start
        // of playback.
        viewModelScope.launch { runCatching { search.registerClick(station.id) } }
        startPlayback(station, station.streamUrl)
        watchForPlaybackFailure(station, station.streamUrlFallbacks)
    }

    private fun startPlayback(station: RadioStation, streamUrl: String) {
        // The queue handed to playback holds only this one live track.
        playback.playQueue(listOf(station.toLiveTrack(streamUrl)))
    }

    /**
     * Watches the [playback] state and moves to the next fallback stream whenever
     * this station's live track reports an error. Once every fallback has been
     * tried, it stops switching.
     */
    private fun watchForPlaybackFailure(station: RadioStation, fallbacks: List<String>) {
        // Cancelling first keeps a watcher left over from an earlier play() from switching this
        // station's streams, and it also applies when this station has no fallbacks.
        fallbackJob?.cancel()
        if (fallbacks.isEmpty()) return
        fallbackJob = viewModelScope.launch {
            var remaining = fallbacks
            // The collection never ends by itself; it only stops when the next play() cancels
            // fallbackJob.
            playback.state.collect { state ->
                val current = state.current
                if (
                    remaining.isNotEmpty() &&
                    current != null &&
                    current.isLiveRadio &&
                    current.liveRadioStationId() == station.id &&
                    state.error != null
                ) {
                    // With fallbacks [a, b], the first error starts a, the second starts b, and
                    // any later error is ignored.
                    val next = remaining.first()
                    remaining = remaining.drop(1)
                    startPlayback(station, next)
                }
            }
        }
    }

    private companion object {
        /** Delay before a typed query actually hits the network. */
        const val SEARCH_DEBOUNCE_MS = 400L
    }
}
