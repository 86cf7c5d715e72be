/*
 * Renders the track at the given index of items as a TrackRow; clicking the row plays that track
 * through the view model.
 */
package app.talnoto.feature.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.talnoto.core.designsystem.TrackRow
import app.talnoto.core.model.Track

class SearchTrackItemContent(
    private val items: List<Track>,
    private val viewModel: SearchViewModel,
) {
  @Composable
  public operator fun invoke(scope: LazyItemScope, index: Int) {
    val t: Track = items[index]
    // The lambda is remembered per view model and track, so recomposition reuses it and builds a
    // new one only when either changes.
    val onClick: Function0<Unit> = remember(viewModel, t) {
          { viewModel.play(t) }
        }
    TrackRow(
          track = t,
          onClick = onClick,
        )
  }
}
