package app.talnoto.core.data

import kotlinx.coroutines.flow.Flow

/** Playback preferences: fade length and mixer mode. */
interface PlaybackPreferences {

    /** Seconds of fade. */
    val fadeSeconds: Flow<Int>

    /** Whether mixer mode is enabled. */
    val mixerMode: Flow<Boolean>

    /**
     * Takes whole seconds, matching the Int values of fadeSeconds.
     */
    suspend fun setFadeSeconds(seconds: Int)

    suspend fun setMixerMode(enabled: Boolean)
}
