/*
 * Renders one radio station, looked up by position in the list, as a row with station artwork, its
 * name and its description.
 */
package app.talnoto.feature.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.talnoto.core.designsystem.ListRow
import app.talnoto.core.model.RadioStation

/** A station row: name as the title, description as the subtitle. */
internal class SearchStationItem(private val items: List<RadioStation>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) = with(scope) {
        val station = items[index]
        // Passing null for onClick leaves the station row with no click action.
        ListRow(
            title = station.name,
            subtitle = station.description,
            onClick = null,
            leading = { StationArtworkContent(station)() },
        )
    }
}
