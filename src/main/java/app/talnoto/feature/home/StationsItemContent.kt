/*
 * Draws the station card at a list index, with a play action bound to the view model and that
 * station.
 */
package app.talnoto.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.talnoto.core.model.RadioStation

private class StationsItemContent(
    private val items: List<RadioStation>,
    private val viewModel: HomeViewModel,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        val station = items[index]
        // Remembered per view model and station, so recompositions reuse the action until either
        // changes.
        StationCard(
            station = station,
            onClick = remember(viewModel, station) { PlayStationAction(viewModel, station) },
        )
    }
}
