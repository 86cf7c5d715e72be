/*
 * Drives a manual search for the release to link to one album, keeping the query, results and
 * progress flags in a single state flow. Each search either resolves an MBID found in the title or
 * artist straight to one release, or asks the provider for a list of candidates. Each result is
 * turned into a UI candidate with a cover and a deferred apply action. Selecting a candidate or
 * removing the link writes through the matcher or repository and then sets done.
 */
package app.talnoto.feature.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.talnoto.core.data.music.AlbumArtworkFetcher
import app.talnoto.core.data.music.AlbumQuery
import app.talnoto.core.data.music.MusicMatchRepository
import app.talnoto.core.data.music.MusicMatcher
import app.talnoto.core.data.music.MusicMetadataProvider
import app.talnoto.core.data.music.MusicSearchText
import app.talnoto.core.data.music.ReleaseCandidate
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.MatchStatus

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Ricerca manuale di una release per un album.
 *
 * La ricerca riusa [MusicMetadataProvider]; un MBID presente nella query porta
 * direttamente alla release corrispondente.
 */
class MusicMatchSearchViewModel(
    private val albumId: String,
    initialTitle: String,
    initialArtist: String,
    private val provider: MusicMetadataProvider,
    private val artwork: AlbumArtworkFetcher?,
    private val matcher: MusicMatcher,
    private val matches: MusicMatchRepository,
) : ViewModel() {

    /**
     * Seeded with the caller's title and artist so the first search, started from init, uses them.
     */
    private val _uiState = MutableStateFlow(
        AlbumMatchSearchUiState(queryTitle = initialTitle, queryArtist = initialArtist),
    )

    val uiState: StateFlow<AlbumMatchSearchUiState> = _uiState

    /**
     * Holds only the latest search so a new one can cancel it.
     */
    private var searchJob: Job? = null

    init {
        // Stato dell'associazione corrente.
        viewModelScope.launch {
            // An album with no stored match is shown as Unmatched; this lookup runs alongside any
            // initial search.
            val status = matches.albumMatchOnce(albumId)?.status ?: MatchStatus.Unmatched
            _uiState.update { it.copy(currentStatus = status) }
        }
        // Se titolo o artista iniziali non sono vuoti, cerca subito.
        if (initialTitle.isNotBlank() || initialArtist.isNotBlank()) search()
    }

    fun onTitleChange(value: String) = _uiState.update { it.copy(queryTitle = value) }

    fun onArtistChange(value: String) = _uiState.update { it.copy(queryArtist = value) }

    /** Tiene solo le cifre, al massimo quattro. */
    fun onYearChange(value: String) = _uiState.update {
        // For example, "19a99x5" keeps the digits "19995" and stores "1999".
        it.copy(queryYear = value.filter(Char::isDigit).take(4))
    }

    fun search() {
        val title = _uiState.value.queryTitle.trim()
        val artist = _uiState.value.queryArtist.trim()
        // A blank, non-numeric or out-of-range year becomes null, so "0999" (999) is searched
        // without a year.
        val year = _uiState.value.queryYear.toIntOrNull()?.takeIf { y -> y in 1000..2999 }
        // With both fields blank nothing happens, and any running search keeps going.
        if (title.isEmpty() && artist.isEmpty()) return

        // Cancelling first stops an older, slower search from overwriting newer results.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _uiState.update { it.copy(isSearching = true) }
            // The title is checked before the artist, so an MBID in the title wins.
            val mbid = MusicSearchText.extractMbid(title) ?: MusicSearchText.extractMbid(artist)
            val results: List<ReleaseCandidate> = if (mbid != null) {
                // A failed or null lookup gives an empty list; zero recordings leave trackCount
                // null.
                runCatching { provider.getRelease(mbid) }.getOrNull()?.let { m ->
                    listOf(
                        ReleaseCandidate( // MBID puro → riuso diretto, nessuna ricerca
                            releaseMbid = m.releaseMbid,
                            releaseGroupMbid = m.releaseGroupMbid,
                            title = m.title,
                            artist = m.artist,
                            date = m.date,
                            trackCount = m.recordings.size.takeIf { n -> n > 0 },
                            score = 100,
                        ),
                    )
                } ?: emptyList()
            } else {
                // Provider errors become an empty result list rather than an error state.
                runCatching { provider.searchAlbum(AlbumQuery(title, artist, year)) }.getOrDefault(emptyList())
            }
            val candidates = results.map { toUi(it) }
            // If a newer search cancelled this one during cover fetching, its results are dropped
            // here.
            ensureActive()
            _uiState.update { it.copy(results = candidates, isSearching = false, hasSearched = true) }
        }
    }

    /** Applica manualmente la candidata scelta e segna la ricerca come conclusa. */
    fun select(candidate: AlbumMatchCandidateUi) {
        viewModelScope.launch {
            candidate.apply.invoke()
            _uiState.update { it.copy(done = true) }
        }
    }

    /** Rimuove l'associazione corrente e segna la ricerca come conclusa. */
    fun removeAssociation() {
        viewModelScope.launch {
            matches.clearAlbumMatch(albumId)
            _uiState.update { it.copy(done = true) }
        }
    }

    private suspend fun toUi(c: ReleaseCandidate): AlbumMatchCandidateUi {
        // Covers are fetched one candidate at a time; a null fetcher gives no cover.
        val cover = runCatchingNonCancellation {
            artwork?.fetchFrontCover(c.releaseMbid, c.releaseGroupMbid)
        }
        return AlbumMatchCandidateUi(
            title = c.title,
            artist = c.artist,
            date = c.date,
            trackCount = c.trackCount,
            artwork = ArtworkRef(c.releaseMbid.hashCode(), cover?.let { "file://$it" }),
            apply = { matcher.applyManualMatch(albumId, c) },
        )
    }
}
