/*
 * Renders the album row at a lazy-list index, as either a disc header or a track row.
 * switchDispatch picks the branch from the row's type. A track row plays its index when clicked
 * and stores its track in menuTrack from the menu action. It is highlighted and gets the
 * now-playing label when trackBadges marks it as now playing, and it shows badge icons only if
 * there are any indicators.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import app.talnoto.core.designsystem.TrackRow
import app.talnoto.core.model.Track

@Composable
internal fun LazyItemScope.AlbumRowContent(
    items: List<AlbumRow>,
    index: Int,
    nowPlayingLabel: String?,
    viewModel: AlbumViewModel,
    nowPlayingId: State<String?>,
    menuTrack: MutableState<Track?>
) {
    val row = items[index]
    // Bucket 0 is a disc header and bucket 1 is a track; null (-1) and any other type (-2) fall to
    // the else branch and throw.
    when (switchDispatch(row, 0)) {
        0 -> DiscHeader((row as AlbumRow.DiscHeader).disc)
        1 -> {
            val item = row as AlbumRow.TrackItem
            // Reading nowPlayingId.value during composition makes this row recompose when the
            // playing id changes.
            val badges = trackBadges(item.track, nowPlayingId.value)
            TrackRow(
                track = item.track,
                onClick = remember(viewModel, item) { AlbumPlayAction(viewModel, item) },
                highlighted = badges.nowPlaying,
                onMenu = remember(item) {
                    AlbumMenuTrackAction(item, menuTrack)
                },
                number = item.number,
                nowPlayingDescription = if (badges.nowPlaying) nowPlayingLabel else null,
                badges = if (badges.hasIndicators) trackBadgeRowContent(badges) else null,
            )
        }
        else -> throw NoWhenBranchMatchedException()
    }
}
