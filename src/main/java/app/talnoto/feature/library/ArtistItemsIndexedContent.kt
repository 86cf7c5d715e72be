/*
 * Renders the artist track at a lazy-list index as a TrackRow. Clicking it plays that index
 * through the view model, and the menu action stores the track in menuTrack.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import app.talnoto.core.designsystem.TrackRow
import app.talnoto.core.model.Track

@Composable
internal fun LazyItemScope.ArtistItemsIndexedContent(
    items: List<Track>,
    index: Int,
    viewModel: ArtistViewModel,
    menuTrack: MutableState<Track?>
) {
    val track = items[index]
    TrackRow(
        track = track,
        onClick = remember(viewModel, index) { ArtistPlayAction(viewModel, index) },
        onMenu = remember(track) {
            // Remembered per track, so recomposition keeps the same action object while the track
            // stays the same.
            ArtistMenuTrackAction(track, menuTrack)
        },
    )
}
