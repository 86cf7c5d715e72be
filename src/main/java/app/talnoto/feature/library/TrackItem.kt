/*
 * Draws the track at a list position as a row; play is built from the view model and index, the
 * menu from the track and shared menuTrack state.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import app.talnoto.core.designsystem.TrackRow
import app.talnoto.core.model.Track

internal class TrackItem(
    private val items: List<Track>,
    private val viewModel: LibraryViewModel,
    private val menuTrack: MutableState<Track?>,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val track = items[index]
        // Play is remembered per index, not per track.
        TrackRow(
            track = track,
            onClick = remember(viewModel, index) { playTrackAction(viewModel, index) },
            onMenu = remember(track) { openTrackMenuAction(track, menuTrack) },
        )
    }
}
