/*
 * Tracks an album notes draft; saving is offered only after an edit or a failed save.
 */
package app.talnoto.feature.library

data class AlbumNotesState(
    val draft: String = "",
    val status: NotesStatus = NotesStatus.Unchanged,
) {
    val canSave: Boolean
        get() = status == NotesStatus.Edited || status == NotesStatus.Failed
}
