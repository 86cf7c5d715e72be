package app.talnoto.core.data.fake

import app.talnoto.core.data.PlaybackPreferences
import app.talnoto.core.model.FadeOut

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A non-persisting [PlaybackPreferences]: the mixer mode and the fade, in
 * memory. The fade defaults to 10 s.
 */
class FakePlaybackPreferences(
    initialFadeSeconds: Int = FadeOut.DEFAULT_SECONDS,
) : PlaybackPreferences {
    private val fade = MutableStateFlow(FadeOut.sanitizeSeconds(initialFadeSeconds))
    /**
     * Mixer mode always starts off. The constructor cannot seed it.
     */
    private val mixer = MutableStateFlow(false)

    override val mixerMode: Flow<Boolean> = mixer
    /**
     * Collectors get the current fade at once, and an equal value is not re-emitted.
     */
    override val fadeSeconds: Flow<Int> = fade

    override suspend fun setMixerMode(enabled: Boolean) {
        mixer.value = enabled
    }

    override suspend fun setFadeSeconds(seconds: Int) {
        // Sanitized the same way as the initial value.
        fade.value = FadeOut.sanitizeSeconds(seconds)
    }
}
