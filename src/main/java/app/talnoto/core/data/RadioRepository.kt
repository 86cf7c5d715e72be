package app.talnoto.core.data

import app.talnoto.core.model.RadioStation

import kotlinx.coroutines.flow.Flow

/** Radio stations and their favorite flags. */
interface RadioRepository {

    val stations: Flow<List<RadioStation>>

    /**
     * Takes the whole station rather than an id.
     */
    suspend fun setFavorite(station: RadioStation, favorite: Boolean)
}
