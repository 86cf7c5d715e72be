/*
 * Holds a station and forwards it to viewModel.playStation whenever it is invoked.
 */
package app.talnoto.feature.home

import app.talnoto.core.model.RadioStation

internal class PlayStationAction(
    private val viewModel: HomeViewModel,
    private val station: RadioStation,
) : () -> Unit {
    override fun invoke() = viewModel.playStation(station)
}
