/*
 * Draws a series' artwork 96 dp wide at a 16:9 aspect ratio, with 10 dp rounded corners.
 */
package app.talnoto.feature.search

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.model.Series

internal class SeriesArtworkContent(
    private val series: Series,
) {
  @Composable
  public operator fun invoke() {
    ArtworkImage(
          artwork = series.artwork,
          modifier = Modifier.width(width = 96.dp).aspectRatio(ratio = 1.7777778f),
          cornerRadius = 10.dp,
        )
  }
}
