/*
 * Renders one artist row of a lazy list. It shows the artist's name as the title and a subtitle
 * built from localized album and track counts. Clicking the row reports the artist's id to
 * onOpenArtist.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.ListRow
import app.talnoto.core.model.Artist

private class ArtistItemContent(
    private val artists: List<Artist>,
    private val onOpenArtist: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        // Throws if i falls outside artists.
        val artist = artists.get(i)
        ListRow(
            title = artist.name,
            subtitle = stringResource(
                R.string.lib_two_parts, pluralStringResource(
                    R.plurals.lib_albums, artist.albumCount, artist.albumCount
                ), pluralStringResource(
                    R.plurals.lib_tracks,
                    artist.trackCount,
                    artist.trackCount
                )
            ),
            onClick = { onOpenArtist(artist.id) },
            leading = {
                ArtworkImage(
                    artist.artwork,
                    Modifier.size(56.dp),
                    28.dp
                )
            }
        )
    }
}
