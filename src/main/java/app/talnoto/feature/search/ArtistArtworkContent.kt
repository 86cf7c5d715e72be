/*
 * Draws an artist's artwork as a 56 dp square. The 28 dp corner radius is half the side, so the
 * image is clipped to a circle.
 */
package app.talnoto.feature.search

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.model.Artist

internal class ArtistArtworkContent(
    private val artist: Artist,
) {
  @Composable
  public operator fun invoke() {
    ArtworkImage(
          artwork = artist.artwork,
          modifier = Modifier.size(size = 56.dp),
          cornerRadius = 28.dp,
        )
  }
}
