package app.talnoto.core.data

import app.talnoto.core.model.MusicVolume

import kotlinx.coroutines.flow.Flow

/** Music volume: observes the current level and sets a new one. */
interface VolumeControl {
    val volume: Flow<MusicVolume>

    /**
     * Takes a bare Int, while the observed volume arrives as a MusicVolume.
     */
    fun setLevel(level: Int)
}
