/*
 * Immutable track detail screen state that starts loading, holding the track, lyrics, metadata and
 * an editable notes draft.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Lyrics
import app.talnoto.core.model.Track

data class TrackDetailUiState(
    val isLoading: Boolean = true,
    val track: Track? = null,
    val notesDraft: String = "",
    val notesStatus: NotesStatus = NotesStatus.Unchanged,
    val lyrics: Lyrics? = null,
    val albumArtist: String? = null,
    val releaseDate: String? = null,
) {
    /**
     * True only after an edit or a failed save, so a failed save can be retried.
     */
    val canSaveNotes: Boolean
        get() = notesStatus == NotesStatus.Edited || notesStatus == NotesStatus.Failed
}
