/*
 * Shows a compact strip for the player's current track, read from the view model's state flow:
 * artwork, title, a second text line and a play/pause button. Tapping the strip calls
 * onExpandClick, and the button calls togglePlayPause on the view model. When the state has no
 * current track, nothing is drawn.
 */
package app.talnoto.feature.nowplaying

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType

/** The current track above the nav bar with a play/pause button; tapping it opens Now Playing. Empty queue: nothing. */
@Composable
fun MiniPlayer(
    viewModel: MiniPlayerViewModel,
    onExpandClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collection runs only while the lifecycle is at least started. While the screen is in the
    // background, the strip keeps the last value it received.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // With no current track, the function returns before the Row is built, so the strip takes no
    // space in the caller's layout.
    val track = state.current ?: return
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .clickable(onClickLabel = stringResource(R.string.np_open_now_playing), onClick = onExpandClick)
            .padding(start = 12.dp, top = 6.dp, bottom = 6.dp, end = 4.dp)
            .testTag("mini-player"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ArtworkImage(artwork = track.artwork, modifier = Modifier.size(44.dp), cornerRadius = 6.dp)
        Column(modifier = Modifier.weight(1f)) {
            Text(track.title, style = TalnoToType.rowTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A non-null icyTitle (stream metadata) takes the artist's place on the second line.
            // Otherwise the track's artist is shown.
            Text(
                state.icyTitle ?: track.artist,
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The icon and its spoken label both follow isPlaying, so the button always names the
        // action a tap will take: pause while playing, play otherwise.
        NeoIconButton(
            icon = if (state.isPlaying) TalnoToIcons.pause else TalnoToIcons.play,
            contentDescription = stringResource(if (state.isPlaying) R.string.np_pause else R.string.np_play),
            onClick = viewModel::togglePlayPause,
        )
    }
}
