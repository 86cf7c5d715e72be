/*
 * Draws one playlist track row in a lazy list, building its click and menu callbacks from the row
 * index, the view model and the shared menu state.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.talnoto.core.designsystem.TrackRow
import app.talnoto.core.model.Track

/**
 * Renders one track row of the playlist.
 */
@Composable
internal fun LazyItemScope.PlaylistTrackItem(
    items: List<Track>,
    viewModel: PlaylistViewModel,
    menuIndex: MutableState<Int?>,
    index: Int,
) {
    // index must lie within items, or this lookup throws.
    val track = items[index]
    // remember keeps each callback across recompositions until a listed key changes.
    TrackRow(
        track = track,
        onClick = remember(viewModel, index) { PlaylistPlayAction(viewModel, index) },
        onMenu = remember(index) { PlaylistMenuAction(index, menuIndex) },
    )
}
