package app.talnoto.feature.library

import androidx.lifecycle.viewModelScope

import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.LibraryPreferences
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.PlaylistRepository
import app.talnoto.core.data.UserDataRepository
import app.talnoto.core.data.normalizeNotes
import app.talnoto.core.data.music.AlbumEditorialInfo
import app.talnoto.core.data.music.AlbumMatch
import app.talnoto.core.data.music.AlbumRecognizer
import app.talnoto.core.data.music.EditorialMetadataProvider
import app.talnoto.core.data.music.MusicMatchRepository
import app.talnoto.core.data.music.NoEditorialMetadataProvider
import app.talnoto.core.data.music.RecognizeOutcome
import app.talnoto.core.model.Album
import app.talnoto.core.model.ArrangedTracks
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.Rating
import app.talnoto.core.model.Track
import app.talnoto.core.model.TrackNumbering
import app.talnoto.core.model.TrackNumberingMode

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * State holder for a single album page.
 */
class AlbumViewModel(
    private val albumId: String,
    library: LibraryRepository,
    playback: PlaybackRepository,
    playlistRepository: PlaylistRepository,
    musicMatches: MusicMatchRepository? = null,
    editorial: EditorialMetadataProvider = NoEditorialMetadataProvider,
    private val userData: UserDataRepository? = null,
    preferences: LibraryPreferences? = null,
    /** Null when no recognizer is available; [canRecognize] then reports false. */
    private val recognizer: AlbumRecognizer? = null
) : TrackMenuViewModel(library, playback, playlistRepository) {

    /**
     * This starts as null until the repository emits, and recognize and toggleFavorite do nothing
     * until then.
     */
    val album: StateFlow<Album?> =
        library.album(albumId).stateIn(viewModelScope, uiSharing, null)

    /**
     * The persisted match for this album; `null` without a match repository.
     */
    val albumMatch: StateFlow<AlbumMatch?> = (musicMatches?.albumMatch(albumId) ?: flowOf(null))
        .stateIn(viewModelScope, uiSharing, null)

    /**
     * The album's display arrangement, derived live from the repository tracks, the track
     * numbering preference and the match — which only counts when auto- or manually matched.
     */
    val arranged: StateFlow<ArrangedTracks> =
        combine(
            library.albumTracks(albumId),
            preferences?.trackNumbering ?: flowOf(TrackNumberingMode.Auto),
            albumMatch
        ) { tracks, mode, match ->
            val matched = match?.takeIf {
                // Matches with any other status are ignored, and the arrangement uses the
                // repository tracks alone.
                it.status == MatchStatus.AutoMatched ||
                    it.status == MatchStatus.ManuallyMatched
            }
            // With no usable match the tracklist is empty rather than null.
            TrackNumbering.arrange(tracks, mode, matched?.tracklist.orEmpty())
        }.stateIn(viewModelScope, uiSharing, ArrangedTracks(emptyList(), emptyMap()))

    /**
     * The album's tracks in the order given by [arranged]; this is the play queue.
     */
    val tracks: StateFlow<List<Track>> = arranged
        .map { it.tracks }
        .stateIn(viewModelScope, uiSharing, emptyList())

    /**
     * Editorial album info — `null` when the provider has nothing for it or the lookup fails.
     */
    val editorialInfo: StateFlow<AlbumEditorialInfo?> = flow {
        // An empty result is nothing to show.
        emit(runCatchingNonCancellation { editorial.descriptionFor(albumId) }?.takeIf { !it.isEmpty })
    }.stateIn(viewModelScope, uiSharing, null)

    private val _recognition = MutableStateFlow<AlbumRecognitionState>(AlbumRecognitionState.Idle)
    val recognition: StateFlow<AlbumRecognitionState> = _recognition

    /** Id of the track the player currently holds, or null. */
    val nowPlayingTrackId: StateFlow<String?> = playback.state
        .map { it.current?.id }
        .distinctUntilChanged()
        .stateIn(viewModelScope, uiSharing, playback.state.value.current?.id)

    /** False when no recognizer is wired. */
    val canRecognize: Boolean get() = recognizer != null

    /**
     * Run recognition over this album. A no-op without a recognizer, without a current album, or
     * while a run is in progress.
     */
    fun recognize() {
        val albumRecognizer = recognizer ?: return
        val current = album.value ?: return
        // Working is set before the coroutine launches, so a second call made right away is
        // rejected here.
        if (_recognition.value is AlbumRecognitionState.Working) return // no overlapping runs
        _recognition.value = AlbumRecognitionState.Working
        viewModelScope.launch {
            // A failed run settles to "no result".
            _recognition.value = AlbumRecognitionState.Done(
                runCatchingNonCancellation {
                    albumRecognizer.recognize(current.id, current.title, current.artist, current.trackCount)
                } ?: RecognizeOutcome.NoResult
            )
        }
    }

    /** Return the recognition state to idle. */
    fun clearRecognition() {
        // A run already in progress still writes Done when it finishes, replacing this Idle.
        _recognition.value = AlbumRecognitionState.Idle
    }

    /** Start playback from this album. `startIndex` chooses the opening track. */
    fun play(startIndex: Int = 0) = playback.playQueue(tracks.value, startIndex)

    /** Start this album with shuffle enabled. */
    fun shuffle() = playback.playQueue(tracks.value, startIndex = 0, shuffle = true)

    /** Set the album's rating. No-op without a UserDataRepository. */
    fun rate(rating: Rating) {
        val repo = userData ?: return
        viewModelScope.launch { repo.setAlbumRating(albumId, rating) }
    }

    /** Flip the favorite for the album currently shown. */
    fun toggleFavorite() {
        val repo = userData ?: return
        // The new value comes from the album as currently shown, so two quick toggles before the
        // repository updates both write the same value.
        val current = album.value?.userData ?: return
        val next = !current.favorite
        viewModelScope.launch { repo.setAlbumFavorite(albumId, next) }
    }

    // ── Personal notes ────────────────────────────────────────────────────────────────────────
    // [album] carries the saved note, and a draft layer sits over it while the field is being
    // edited. A null draft means "showing the repository value".

    private enum class NotesSave { Idle, Saving, Saved, Failed }

    /** Null while the page shows the persisted note; the text under an in-progress edit. */
    private val draft = MutableStateFlow<String?>(null)
    private val saveProgress = MutableStateFlow(NotesSave.Idle)

    /** The note surface: the field text and how its last save ended. */
    val notes: StateFlow<AlbumNotesState> = combine(album, draft, saveProgress) { current, text, save ->
        val saved = current?.userData?.notes
        // The draft counts as edited only if its normalized form differs from the stored note, so
        // a draft that normalizes to the saved text shows as unedited.
        val edited = text != null && normalizeNotes(text) != saved
        AlbumNotesState(
            draft = text ?: saved ?: "",
            status = when {
                // Saving takes priority over every other status, even when the draft has changed
                // again.
                save == NotesSave.Saving -> NotesStatus.Saving
                // After a failure the edited text keeps reporting the failure until the next save.
                edited && save == NotesSave.Failed -> NotesStatus.Failed
                edited -> NotesStatus.Edited
                // Saved appears only once the stored note matches the draft, and an edit that
                // changes it reports Edited instead.
                save == NotesSave.Saved -> NotesStatus.Saved
                else -> NotesStatus.Unchanged
            }
        )
    }.stateIn(viewModelScope, uiSharing, AlbumNotesState())

    /**
     * A note edit begins or continues. An in-progress save keeps its Saving status; otherwise the
     * previous save result is dropped.
     */
    fun onNotesChange(text: String) {
        draft.value = text
        // A running save keeps Saving, and its own result replaces it when it finishes.
        if (saveProgress.value != NotesSave.Saving) saveProgress.value = NotesSave.Idle
    }

    /**
     * Save the draft through [UserDataRepository.setAlbumNotes]. The call runs under
     * [NonCancellable], so a save in flight completes and reports its result.
     */
    fun saveNotes() {
        // The draft is captured here; edits made after this point are not part of this write.
        val text = draft.value ?: return // nothing typed in — nothing to save
        val repo = userData ?: return
        // Only one save runs at a time. A request made during Saving is dropped, so text typed
        // meanwhile needs another save once this one settles.
        if (saveProgress.value == NotesSave.Saving) return
        saveProgress.value = NotesSave.Saving
        viewModelScope.launch {
            // NonCancellable lets the write finish even if viewModelScope is cancelled mid-save; a
            // thrown failure becomes false, so the run always ends in Saved or Failed.
            val ok = withContext(NonCancellable) {
                runCatchingNonCancellation { repo.setAlbumNotes(albumId, text); true } ?: false
            }
            saveProgress.value = if (ok) NotesSave.Saved else NotesSave.Failed
        }
    }

    /** Save the draft when it differs from the stored note. */
    fun saveNotesIfEdited() {
        // With no draft nothing has been typed, so no save is attempted.
        if (draft.value != null && notes.value.canSave) saveNotes()
    }
}
