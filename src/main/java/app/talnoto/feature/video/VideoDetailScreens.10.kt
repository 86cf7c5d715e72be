package app.talnoto.feature.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.talnoto.core.data.video.SeasonMatch
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.formatReleaseDate
import app.talnoto.core.model.ArtworkRef

/**
 * Renders nothing when only the name is set, since the early return ignores it.
 */
@Composable
private fun SeasonHeader(match: SeasonMatch) {
    val local = match.posterLocalPath
    // Only a locally stored poster is shown, addressed as a file URI; without a local path there
    // is no image.
    val poster = if (local != null) ArtworkRef(match.season, "file://$local") else null
    val airText = match.airDate?.let(::formatReleaseDate)
    // A zero or negative count is treated as unknown, so no zero-episode line appears.
    val episodesText =
        match.episodeCount?.takeIf { it > 0 }?.let {
            // The count is passed twice, once to pick the plural form and once to fill the
            // placeholder.
            pluralStringResource(R.plurals.video_season_episodes, it, it)
        }
    // The separator only appears when both parts exist; with one part the text is that part alone.
    val meta =
        listOfNotNull(airText, episodesText).joinToString(" · ")
    // Nothing to show: no poster, no metadata and no overview.
    if (poster == null && meta.isEmpty() && match.overview.isNullOrBlank()) return
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (poster != null) {
            // At 64dp wide, the 2:3 ratio gives a 96dp tall poster.
            ArtworkImage(poster, Modifier.width(64.dp).aspectRatio(2f / 3f), 8.dp)
        }
        // Weight lets the text take the width left after the poster and gap.
        Column(modifier = Modifier.weight(1f)) {
            match.name?.let {
                Text(text = it, style = TalnoToType.rowTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (meta.isNotEmpty()) {
                Text(
                    text = meta,
                    style = TalnoToType.support,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            match.overview?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(top = 4.dp),
                    style = TalnoToType.support,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Maps a series status to a readable label, or `null` for statuses without one.
 */
@Composable
private fun seriesStatusText(status: String?): String? =
    when (status) {
        "Canceled" -> stringResource(R.string.video_status_canceled)
        "Ended" -> stringResource(R.string.video_status_ended)
        "Returning Series", "In Production" -> stringResource(R.string.video_status_returning)
        else -> null
    }
