package app.talnoto.feature.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.talnoto.core.data.video.ArtworkFetcher
import app.talnoto.core.data.video.ImageKind
import app.talnoto.core.data.video.MovieCandidate
import app.talnoto.core.data.video.MovieQuery
import app.talnoto.core.data.video.SeriesCandidate
import app.talnoto.core.data.video.SeriesQuery
import app.talnoto.core.data.video.VideoMatchOrchestrator
import app.talnoto.core.data.video.VideoMatchRepository
import app.talnoto.core.data.video.VideoMetadataProvider
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.MatchStatus
import app.talnoto.feature.library.runCatchingNonCancellation
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Searches for, applies or removes the metadata match of a movie or series.
 * Matches are applied through the [VideoMatchOrchestrator]'s matcher, which then stores their artwork, and
 * cleared through [VideoMatchRepository].
 */
class VideoMatchSearchViewModel(
    private val target: MatchTarget,
    initialQuery: String,
    private val provider: VideoMetadataProvider,
    private val artwork: ArtworkFetcher?,
    private val matching: VideoMatchOrchestrator,
    private val matches: VideoMatchRepository,
    providerConfigured: Boolean,
) : ViewModel() {

    /**
     * The state starts with only the query and the provider flag. The current match status,
     * results and progress flags are filled in later by init, search and the actions.
     */
    private val _state = MutableStateFlow(
        VideoMatchSearchUiState(query = initialQuery, providerConfigured = providerConfigured),
    )
    val uiState: StateFlow<VideoMatchSearchUiState> = _state

    /**
     * This holds the latest search so that search can cancel it before starting another. Only one
     * search's results are then published at a time.
     */
    private var searchJob: Job? = null

    init {
        // This reads the stored match once, in parallel with the initial search started below. If
        // there is no match record, the null status becomes Unmatched.
        viewModelScope.launch {
            val status = when (val t = target) {
                is MatchTarget.Movie -> matches.videoMatchOnce(t.videoId)?.status
                is MatchTarget.Series -> matches.seriesMatchOnce(t.seriesKey)?.status
            }
            _state.update { it.copy(currentStatus = status ?: MatchStatus.Unmatched) }
        }
        // Run the initial query right away when a provider is available.
        if (providerConfigured && initialQuery.isNotBlank()) search()
    }

    fun onQueryChange(value: String) = _state.update { it.copy(query = value) }

    fun search() {
        // The query is trimmed before use, so a query of only spaces becomes empty. In that case,
        // or when no provider is configured, the call does nothing and earlier results stay.
        val q = _state.value.query.trim()
        if (q.isEmpty() || !_state.value.providerConfigured) return
        // Cancelling first stops a slower, older query from overwriting the results of a newer
        // one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _state.update { it.copy(isSearching = true) }
            // Each candidate is converted by toUi, which downloads its poster one after another
            // inside map. Results appear only once every poster download has finished or failed.
            val results = when (val t = target) {
                is MatchTarget.Movie ->
                    provider.searchMovie(MovieQuery(q, null)).map { it.toUi(t.videoId) }
                is MatchTarget.Series ->
                    provider.searchSeries(SeriesQuery(q, null)).map { it.toUi(t.seriesKey) }
            }
            // hasSearched lets the screen tell "searched, found nothing" apart from "not searched
            // yet".
            _state.update { it.copy(results = results, isSearching = false, hasSearched = true) }
        }
    }

    fun select(candidate: MatchCandidateUi) {
        // apply already holds the target's id, which toUi bound in when the candidate was built.
        viewModelScope.launch {
            candidate.apply()
            // done is set only after apply returns without throwing.
            _state.update { it.copy(done = true) }
        }
    }

    fun removeAssociation() {
        viewModelScope.launch {
            // Clearing uses the same target id as the status lookup in init. done is set only
            // after the repository call returns, the same as in select.
            when (val t = target) {
                is MatchTarget.Movie -> matches.clearVideoMatch(t.videoId)
                is MatchTarget.Series -> matches.clearSeriesMatch(t.seriesKey)
            }
            _state.update { it.copy(done = true) }
        }
    }

    // --- conversion (artwork downloaded eagerly) ---

    private suspend fun MovieCandidate.toUi(videoId: String) = MatchCandidateUi(
        title = title,
        originalTitle = originalTitle,
        year = year,
        artwork = ArtworkRef(
            seed = id.value.hashCode(),
            uri = posterPath?.let { path ->
                runCatchingNonCancellation { artwork?.fetch(ImageKind.Poster, path) }
            }?.let { "file://$it" },
        ),
        apply = {
            matching.matcher.applyManualMovieMatch(videoId, this)
            matching.fetchMovieArtwork(videoId)
        },
    )

    private suspend fun SeriesCandidate.toUi(seriesKey: String) = MatchCandidateUi(
        title = title,
        originalTitle = originalTitle,
        year = firstAirYear,
        artwork = ArtworkRef(
            seed = id.value.hashCode(),
            uri = posterPath?.let { path ->
                runCatchingNonCancellation { artwork?.fetch(ImageKind.Poster, path) }
            }?.let { "file://$it" },
        ),
        apply = {
            matching.matcher.applyManualSeriesMatch(seriesKey, this)
            matching.fetchSeriesArtwork(seriesKey)
            matching.fetchSeasonArtwork(seriesKey)
        },
    )
}
