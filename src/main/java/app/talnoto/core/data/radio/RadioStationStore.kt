/*
 * Loads and saves the favorite RadioStation list as a whole.
 */
package app.talnoto.core.data.radio

import app.talnoto.core.model.RadioStation

interface RadioStationStore {
    suspend fun loadFavorites(): List<RadioStation>
    suspend fun saveFavorites(stations: List<RadioStation>)
}
