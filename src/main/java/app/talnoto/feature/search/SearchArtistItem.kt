/*
 * Renders one artist, looked up by position in the list, as a row with artwork, a pluralized album
 * count and a remembered action that opens the artist.
 */
package app.talnoto.feature.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.pluralStringResource
import app.talnoto.core.designsystem.ListRow
import app.talnoto.core.model.Artist

/** An artist row: name as the title, album count as the subtitle. */
internal class SearchArtistItem(
    private val items: List<Artist>,
    private val onOpenArtist: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) = with(scope) {
        val artist = items[index]
        // The album count both selects the plural form and fills its placeholder; a count of 1
        // picks the singular form and shows 1.
        ListRow(
            title = artist.name,
            subtitle = pluralStringResource(R.plurals.search_albums, artist.albumCount, artist.albumCount),
            onClick = remember(onOpenArtist, artist) { OpenArtistAction(onOpenArtist, artist) },
            leading = { ArtistArtworkContent(artist)() },
        )
    }
}
