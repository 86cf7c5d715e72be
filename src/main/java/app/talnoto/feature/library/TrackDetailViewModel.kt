package app.talnoto.feature.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.LyricsRepository
import app.talnoto.core.data.normalizeNotes
import app.talnoto.core.data.UserDataRepository
import app.talnoto.core.data.music.MusicMatchRepository
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.Rating
import app.talnoto.core.model.Track

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

/**
 * Backs the track detail screen: streams the track plus its user data, the track's lyrics,
 * and the album's release date and artist, and owns the per-track rating/favorite/notes
 * mutations.
 *
 * The track comes from the reactive [LibraryRepository.track] flow, so the detail follows
 * library changes instead of rendering once and going stale. Every mutation goes through
 * [UserDataRepository].
 *
 * Notes are two independent signals: the draft *content* (what the field holds, from
 * [onNotesChange]) and the *save lifecycle* ([saveProgress]). The displayed
 * [TrackDetailUiState.notes] is the draft if one exists, else the stored notes.
 *
 * The status is *derived*, never imperative: it is `f(draft != stored, saveProgress)`, so it
 * can never drift from its two inputs.
 *
 * [saveProgress] is driven like this:
 *  - [SaveProgress.Saving] takes priority whenever a save is in flight (see [notesStatus]).
 *  - an edit *resets* it to [SaveProgress.Idle] — that reset is what clears a stale
 *    failure when a new edit happens (else the leftover failure would show alongside the
 *    new "Edited" state).
 *  - [SaveProgress.Saved] / [SaveProgress.Failed] are the outcomes of a save, only ever
 *    entered from [SaveProgress.Saving].
 *
 * Saves are in-flight de-duped (only one at a time, the rest skipped) and run
 * `NonCancellable`, so leaving the screen never cancels an in-flight save.
 */
class TrackDetailViewModel(
    private val trackId: String,
    library: LibraryRepository,
    private val userData: UserDataRepository,
    lyricsRepository: LyricsRepository? = null,
    private val musicMatches: MusicMatchRepository? = null,
) : ViewModel() {

    /** The track once the library flow has emitted, or the loading state. */
    private sealed interface Loaded {
        data object Loading : Loaded
        data class Done(val track: Track?) : Loaded
    }

    /**
     * The album-derived detail shown under the title: the album artist and the matched
     * release date. Kept separate from [Loaded] so it loads independently of the track and
     * defaults to null while a lookup runs or returns nothing.
     */
    private data class AlbumInfo(
        val artist: String? = null,
        val releaseDate: String? = null,
    )

    /**
     * The notes field's save lifecycle. The user-visible status — which also folds in
     * whether the field is edited — is computed by [notesStatus] from exactly these two
     * inputs.
     */
    private enum class SaveProgress {
        Idle, // no save resolution yet since the field was last touched
        Saving, // a save write is in flight
        Saved, // the last save committed
        Failed, // the last save failed; the draft is held for retry
    }

    /**
     * The user's notes draft for this track, or null when there is no edit in progress.
     * Seeded by the first edit — not by load. [TrackDetailUiState.notes] is the draft if one
     * exists, else the stored notes; [TrackDetailUiState.notesStatus] is always relative to
     * the stored notes.
     */
    private val draft = MutableStateFlow<String?>(null)
    private val saveProgress = MutableStateFlow(SaveProgress.Idle)

    /**
     * onStart emits Loading before the library flow produces anything, so the screen shows loading
     * rather than an empty detail. A missing track arrives as Done(null), not as Loading.
     */
    private val trackFlow = library.track(trackId).map<Track?, Loaded> { Loaded.Done(it) }.onStart { emit(Loaded.Loading) }

    /**
     * The track's lyrics, or null when there are none. Streamed so lyrics that arrive after
     * the screen opens show up without a reload. Lyrics without any non-blank line are
     * folded to null here.
     */
    private val lyricsFlow = (lyricsRepository?.lyricsFor(trackId) ?: flowOf(null))
        .map { lyrics -> lyrics?.takeIf { l -> l.lines.any { it.text.isNotBlank() } } }
        .catch { emit(null) }
        .onStart { emit(null) }

    /**
     * The album's release date and artist, or defaults when the track has no album, the
     * lookup has not resolved, or [musicMatches] is absent. The release date is only taken
     * from an auto- or manually-matched album.
     */
    private val albumInfoFlow = library.track(trackId)
        .map { it?.albumId }
        .distinctUntilChanged()
        .flatMapLatest { albumId ->
            if (albumId == null) {
                flowOf(AlbumInfo())
            } else {
                // Both the album and its match must emit before any AlbumInfo comes from this
                // branch. Until then the onStart default stays on screen.
                combine(
                    library.album(albumId),
                    musicMatches?.albumMatch(albumId) ?: flowOf(null),
                ) { album, match ->
                    AlbumInfo(
                        artist = album?.artist,
                        releaseDate = match?.takeIf {
                            // A match in any other status yields no release date.
                            it.status == MatchStatus.AutoMatched || it.status == MatchStatus.ManuallyMatched
                        }?.date,
                    )
                }
            }
        }
        .catch { emit(AlbumInfo()) }
        .onStart { emit(AlbumInfo()) }

    /**
     * combine emits nothing until all five inputs have emitted once. The onStart defaults on the
     * lyrics and album flows keep them from holding back the first track state.
     */
    val uiState: StateFlow<TrackDetailUiState> = combine(
        trackFlow, draft, saveProgress, lyricsFlow, albumInfoFlow,
    ) { loaded, current, progress, lyrics, info ->
        when (loaded) {
            Loaded.Loading ->
                TrackDetailUiState(isLoading = true)
            is Loaded.Done -> {
                val storedNotes = loaded.track?.userData?.notes
                // The draft if the user has started editing, else the stored value.
                val displayNotes = current ?: storedNotes.orEmpty()
                // The comparison uses the normalized draft, so a draft that normalizes back to the
                // stored notes counts as unedited. The status then falls to Saved or Unchanged
                // even though a draft exists.
                val edited = current != null && normalizeNotes(current) != storedNotes
                TrackDetailUiState(
                    isLoading = false,
                    track = loaded.track,
                    notesDraft = displayNotes,
                    notesStatus = notesStatus(edited, progress),
                    lyrics = lyrics,
                    albumArtist = info.artist,
                    releaseDate = info.releaseDate,
                )
            }
        }
    }.stateIn(
        viewModelScope,
        uiSharing,
        TrackDetailUiState(),
    )

    /**
     * Derives the user-visible save status from the two inputs rather than tracking it
     * imperatively. [edited] (draft against the stored notes, via [normalizeNotes]) decides
     * whether the field is edited at all; [progress] then names where that edit stands —
     * in flight ([NotesStatus.Saving]), failed to save ([NotesStatus.Failed]), or held but
     * unsaved ([NotesStatus.Edited]). When [edited] is false the status is
     * [NotesStatus.Saved] only if [progress] is [SaveProgress.Saved], else
     * [NotesStatus.Unchanged].
     */
    private fun notesStatus(
        edited: Boolean,
        progress: SaveProgress,
    ): NotesStatus = when {
        // A write in flight outranks everything.
        progress == SaveProgress.Saving -> NotesStatus.Saving
        // Failed shows only while the draft still differs. Reverting the text to the stored notes
        // drops it to Unchanged without a save.
        edited && progress == SaveProgress.Failed -> NotesStatus.Failed
        edited -> NotesStatus.Edited
        // Only ever reached from Saving, so a fresh edit's Idle reset clears it.
        progress == SaveProgress.Saved -> NotesStatus.Saved
        else -> NotesStatus.Unchanged
    }

    /**
     * Updates the notes draft as the user types. No save is scheduled here — see
     * [saveNotesIfEdited]. The edit also *resets* the save lifecycle to [SaveProgress.Idle],
     * except while a write is in flight, where the progress is left alone.
     */
    fun onNotesChange(text: String) {
        draft.value = text
        // Progress is left alone while Saving, so the in-flight save keeps showing and its outcome
        // still lands.
        if (saveProgress.value != SaveProgress.Saving) saveProgress.value = SaveProgress.Idle
    }

    /**
     * Commits the notes draft — the single save path. Skipped without a draft, without a
     * loaded track, or while a save is already in flight (a re-entry is skipped, not queued).
     *
     * The write runs `NonCancellable`, so it always completes and always reports into
     * [saveProgress]: [SaveProgress.Saved] on success, [SaveProgress.Failed] when the write
     * fails. The draft is kept either way.
     */
    fun saveNotes() {
        val text = draft.value ?: return
        // Before the first track emission uiState.value is the initial state with no track, so a
        // save that early is skipped and the draft is kept.
        if (uiState.value.track == null || saveProgress.value == SaveProgress.Saving) return
        // Saving is set synchronously, before the launch, so a second call in the same frame sees
        // it and returns at the check above. This is the whole in-flight de-dupe.
        saveProgress.value = SaveProgress.Saving
        viewModelScope.launch {
            // viewModelScope is cancelled when the screen goes away. NonCancellable keeps the
            // write itself running past that.
            val ok = withContext(NonCancellable) {
                // A null result is folded to false, so it reports as Failed rather than Saved.
                runCatchingNonCancellation {
                    // This writes the text captured when the save started. Typing during the save
                    // only moves the draft, so afterwards the status shows Edited if the new draft
                    // differs from what was stored.
                    userData.setNotes(trackId, text)
                    true
                } ?: false
            }
            saveProgress.value = if (ok) SaveProgress.Saved else SaveProgress.Failed
        }
    }

    /**
     * Commits the draft when there is one to commit. An untouched field is left alone; the
     * [NotesStatus.Failed] case lets this retry a failed save.
     */
    fun saveNotesIfEdited() {
        if (draft.value != null) {
            val notesStatus = uiState.value.notesStatus
            // Edited and Failed are the only statuses worth a write. Saving is already in flight,
            // and Saved or Unchanged have nothing new to commit.
            if (notesStatus == NotesStatus.Edited || notesStatus == NotesStatus.Failed) {
                saveNotes()
            }
        }
    }

    /** Sets the rating. A no-op without a loaded track. */
    fun rate(rating: Rating) {
        // The track check reads the stateIn snapshot, so a rating before load is dropped.
        if (uiState.value.track == null) return
        viewModelScope.launch { userData.setRating(trackId, rating) }
    }

    /** Flips the favorite flag from the currently shown value. */
    fun toggleFavorite() {
        val track = uiState.value.track ?: return
        // The new value comes from the shown state, so two taps before the repository emits both
        // write the same value.
        viewModelScope.launch { userData.setFavorite(track.id, track.userData.favorite.not()) }
    }
}
