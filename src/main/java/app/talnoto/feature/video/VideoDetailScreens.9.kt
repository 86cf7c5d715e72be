package app.talnoto.feature.video

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.VideoProgressAndWatched
import app.talnoto.core.designsystem.formatDurationHuman
import app.talnoto.core.designsystem.formatReleaseDate
import app.talnoto.core.model.VideoItem

@Composable
private fun EpisodeRow(item: VideoItem, onClick: () -> Unit) {
    // clickable comes before padding so the padded area is tappable too.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).defaultMinSize(minHeight = 56.dp)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed width, with an empty string when there is no episode number, keeps thumbnails
        // aligned across rows.
        Text(
            item.episode?.toString().orEmpty(), modifier = Modifier.width(24.dp),
            style = TalnoToType.tech, color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Box(Modifier.width(104.dp)) {
            ArtworkImage(item.artwork, Modifier.fillMaxWidth().aspectRatio(16f / 9f), cornerRadius = 8.dp)
            // The overlay matches the Box, whose height comes from the 16:9 artwork: 104dp wide
            // gives about 58.5dp tall.
            VideoProgressAndWatched(item, Modifier.matchParentSize())
        }
        // Takes the width left after the 24dp number, the 104dp artwork and two 14dp gaps.
        Column(Modifier.weight(1f)) {
            Text(
                episodeTitle(item), style = TalnoToType.rowTitle,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            // A missing air date and a non-positive duration are dropped, so the separator appears
            // only between two parts. With neither part, the line is empty but still laid out.
            val line = listOfNotNull(
                item.metadata.airDate?.formatReleaseDate(),
                item.durationMs.takeIf { it > 0 }?.formatDurationHuman(),
            ).joinToString(" · ")
            Text(line, style = TalnoToType.support, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
            // Overview is shown only when present and not blank.
            item.metadata.overview?.takeIf { it.isNotBlank() }?.let { overview ->
                Text(
                    overview, style = TalnoToType.support, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                    maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
    }
}
