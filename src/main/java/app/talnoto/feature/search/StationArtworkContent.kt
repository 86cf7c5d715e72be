/*
 * Draws a radio station's artwork as a 56 dp square with 10 dp corners, the same frame the album
 * artwork here uses.
 */
package app.talnoto.feature.search

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.model.RadioStation

internal class StationArtworkContent(
    private val station: RadioStation,
) {
  @Composable
  public operator fun invoke() {
    ArtworkImage(
          artwork = station.artwork,
          modifier = Modifier.size(size = 56.dp),
          cornerRadius = 10.dp,
        )
  }
}
