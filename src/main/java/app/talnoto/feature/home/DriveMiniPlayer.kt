/*
 * Draws a compact in-car now-playing row on black: an artwork tile as tall as the row, then a text
 * column for title and subtitle. A null title shows a "nothing playing" string in a muted color. A
 * null subtitle removes its line. A null artwork is swapped for a fixed placeholder reference.
 */
package app.talnoto.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.model.ArtworkRef

/**
 * The minimal in-car playback face: a square artwork tile on a black background, with the
 * title/subtitle column to its right.
 */
@Composable
fun DriveMiniPlayer(
    title: String?,
    subtitle: String?,
    artwork: ArtworkRef?,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, so its size limits still bound the row before the
    // row fills the space and paints it black.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // Square tile corners.
        ArtworkImage(
            artwork = artwork ?: ArtworkRef(0),
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1f),
            cornerRadius = 0.dp,
        )

        // The tile's width equals the row height because of aspectRatio(1f), and weight(1f) gives
        // this column whatever width is left. For example, a row 64dp tall and 300dp wide leaves
        // 236dp, or 216dp for text after the 10dp padding on each side.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title can wrap to two lines, then ends in an ellipsis.
            Text(
                text = title ?: stringResource(R.string.drive_nothing_playing),
                style = TalnoToType.rowTitle,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = if (title == null) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
            )
            // With no subtitle, no empty Text is laid out, so the title sits alone at the top of
            // the column.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = TalnoToType.support,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
    }
}
