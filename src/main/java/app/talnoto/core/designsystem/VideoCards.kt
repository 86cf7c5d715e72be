/*
 * Draws videos as a poster card for grids and as a row for lists. Both layer
 * VideoProgressAndWatched over ArtworkImage in a Box, where matchParentSize makes the overlay take
 * the artwork's size without changing it. The overlay chooses between a watched badge and a
 * progress bar from the item's userData and validResumeMs.
 */
package app.talnoto.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.talnoto.core.model.VideoItem

/** Movie grid card: a 2:3 poster with its progress overlay over the title and year. */
@Composable
fun VideoPosterCard(
    video: VideoItem,
    onClick: () -> Unit,
) {
    // The whole card, poster and text together, is one tap target.
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        // aspectRatio derives the height from the width: a card 120 dp wide gets a poster 180 dp
        // tall.
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f)) {
            ArtworkImage(artwork = video.artwork, modifier = Modifier.fillMaxSize(), cornerRadius = 12.dp)
            VideoProgressAndWatched(video, Modifier.matchParentSize())
        }
        Text(
            text = video.title,
            modifier = Modifier.padding(top = 10.dp),
            style = TalnoToType.rowTitle,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The year line is left out when year is null.
        video.year?.let { Text(it.toString(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = TalnoToType.support) }
    }
}

/** Video list row: a 16:9 thumbnail with its progress overlay, the title and [subtitle] (the duration when null). */
@Composable
fun VideoRow(
    video: VideoItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
) {
    Row(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 104 dp wide thumbnail at 16:9 is 58.5 dp tall.
        Box(modifier = Modifier.width(104.dp).aspectRatio(16f / 9f)) {
            ArtworkImage(artwork = video.artwork, modifier = Modifier.fillMaxSize(), cornerRadius = 8.dp)
            VideoProgressAndWatched(video, Modifier.matchParentSize())
        }
        // weight(1f) gives the text column all the width left after the thumbnail and the 14 dp
        // gap.
        Column(modifier = Modifier.weight(1f)) {
            Text(video.title, style = TalnoToType.rowTitle, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // A subtitle that is passed in wins, even when it is empty. Otherwise a positive
            // duration is formatted, and a zero duration with no subtitle leaves only the title.
            val line = subtitle ?: video.durationMs.takeIf { it > 0 }?.let(::formatDurationHuman)
            if (line != null) {
                Text(
                    line,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = TalnoToType.support,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Overlay for a video's artwork: a watched badge in the top corner once watched, otherwise a bar
 * along the bottom showing how far playback got.
 */
@Composable
fun VideoProgressAndWatched(
    video: VideoItem,
    modifier: Modifier,
) {
    Box(modifier = modifier) {
        // A watched video shows only the badge, whatever its resume point.
        if (video.userData.watched) {
            // The badge is a 22 dp primary circle set 6 dp in from the top-end corner, holding a
            // 14 dp check.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary),
                contentAlignment = Alignment.Center,
            ) {
                NeoIcon(
                    icon = TalnoToIcons.check,
                    contentDescription = stringResource(R.string.ds_watched),
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onPrimary,
                )
            }
        } else if (video.validResumeMs > 0 && video.durationMs > 0) {
            // The bar needs both a positive resume point and a positive duration, which also keeps
            // this division off zero. Example: 30 minutes into 120 gives 0.25, filling a quarter
            // of the width; a resume point past the end is capped at 1.
            val fraction = (video.validResumeMs.toFloat() / video.durationMs).coerceIn(0f, 1f)
            // The 3 dp track runs the full width in 25% white, and the primary-coloured fill
            // inside it covers that fraction of the width.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(Color.White.copy(alpha = 0.25f)),
            ) {
                Box(Modifier.fillMaxWidth(fraction).fillMaxHeight().background(MaterialTheme.colorScheme.primary))
            }
        }
    }
}
