/*
 * When the effect is disposed, reads the latest album view model from the state and saves its
 * notes if they were edited.
 */
package app.talnoto.feature.library

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

internal class AlbumDisposeEffect(private val currentViewModel: State<AlbumViewModel>) : DisposableEffectResult {
    override fun dispose() = currentViewModel.value.saveNotesIfEdited()
}
