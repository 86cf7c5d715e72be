/*
 * Keeps a music volume in memory and exposes it as a state flow that collectors observe, starting
 * at level 7 of max 15 by default.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.VolumeControl
import app.talnoto.core.model.MusicVolume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * [VolumeControl] backed by an in-memory [MutableStateFlow].
 */
class FakeVolumeControl(
    initial: MusicVolume = MusicVolume(level = 7, max = 15),
) : VolumeControl {
    private val state = MutableStateFlow(initial)
    override val volume: Flow<MusicVolume> = state

    override fun setLevel(level: Int) {
        // Clamps into 0..max, so 20 with max 15 stores 15 and -3 stores 0, while max never
        // changes.
        state.value = state.value.copy(level = level.coerceIn(0, state.value.max))
    }
}
