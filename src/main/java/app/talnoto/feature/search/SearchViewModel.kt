package app.talnoto.feature.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.ai.AiPlaylistBuilder
import app.talnoto.core.data.video.VideoRepository
import app.talnoto.core.model.SearchResults
import app.talnoto.core.model.Track

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SearchViewModel(
    private val library: LibraryRepository,
    private val playback: PlaybackRepository,
    private val video: VideoRepository,
    private val aiPlaylists: AiPlaylistBuilder? = null,
) : ViewModel() {

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query

    val results: StateFlow<SearchResults> =
        _query
            .flatMapLatest { q ->
                // Cerca nella libreria e nei video contemporaneamente.
                combine(library.search(q), video.search(q)) { local, videos ->
                    local.copy(video = videos)
                }
            }
            .stateIn(viewModelScope, uiSharing, SearchResults())

    private val _ai = MutableStateFlow<AiPlaylistState>(AiPlaylistState.Idle)
    val ai: StateFlow<AiPlaylistState> = _ai

    /** Generatore di playlist AI disponibile? */
    val aiAvailable: Boolean get() = aiPlaylists != null

    /** Generatore di playlist AI disponibile e configurato? */
    val aiConfigured: Boolean get() = aiPlaylists?.isConfigured == true

    /** Cambiare ricerca cancella il risultato/avviso della generazione playlist precedente. */
    fun onQueryChange(value: String) {
        // Re-sending the same text must not cancel a running generation or clear its result.
        if (value == _query.value) return
        _query.value = value
        // Cancelling here stops a generation for the old text from finishing later and overwriting
        // Idle with a stale Done.
        aiJob?.cancel()
        _ai.value = AiPlaylistState.Idle
    }

    private var aiJob: Job? = null

    /**
     * Genera una playlist dal testo corrente della ricerca; ignorato se una generazione e' gia'
     * in corso.
     */
    fun createAiPlaylist() {
        val builder = aiPlaylists ?: return
        if (_ai.value is AiPlaylistState.Loading) return
        // The prompt is read now, so typing during generation does not change it.
        val prompt = _query.value
        _ai.value = AiPlaylistState.Loading
        aiJob = viewModelScope.launch {
            val outcome = builder.create(prompt)
            _ai.value = AiPlaylistState.Done(outcome)
        }
    }

    /**
     * Riproduce le tracce della libreria con gli id indicati, se ce ne sono.
     */
    fun playAiPlaylist(trackIds: List<String>) {
        viewModelScope.launch {
            val tracks = library.tracksByIds(trackIds)
            // When no id matches a library track, nothing is played.
            if (tracks.isNotEmpty()) playback.playQueue(tracks, 0)
        }
    }

    fun play(track: Track) {
        // Riproduci tutti i risultati corrispondenti al filtro corrente partendo da quello
        // toccato.
        val list = results.value.tracks
        // If the tapped track is no longer in the current results, playback starts from the first
        // one.
        val idx = list.indexOfFirst { it.id == track.id }.coerceAtLeast(0)
        playback.playQueue(list, idx)
    }
}
