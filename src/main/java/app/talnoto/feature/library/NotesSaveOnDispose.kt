package app.talnoto.feature.library

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

/** Saves edited notes of the current ViewModel, read from the state when the effect is disposed. */
class NotesSaveOnDispose(private val currentViewModel: State<TrackDetailViewModel>) :
    DisposableEffectResult {
    /**
     * Reads the State at dispose time, so the latest ViewModel saves, not the first one captured.
     */
    override fun dispose() {
        currentViewModel.value.saveNotesIfEdited()
    }
}
