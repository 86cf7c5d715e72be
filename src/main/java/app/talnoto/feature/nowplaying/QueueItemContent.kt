/*
 * Draws one queue row from its list index. It highlights the row when the index matches the
 * player's current index. A tap skips the player to that index, and the menu button stores the
 * index in the shared menu state.
 */
package app.talnoto.feature.nowplaying

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import app.talnoto.core.designsystem.TrackRow
import app.talnoto.core.model.PlayerState
import app.talnoto.core.model.Track

class QueueItemContent(
    private val items: List<Track>,
    private val viewModel: NowPlayingViewModel,
    private val player: PlayerState,
    private val menuIndex: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        TrackRow(
            track = track,
            onClick = remember(viewModel, index) { QueueSkipAction(viewModel, index) },
            highlighted = index == player.currentIndex,
            onMenu = remember(index) { QueueMenuAction(index, menuIndex) },
        )
    }
}
