package app.talnoto.feature.nowplaying

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.PlaybackPreferences
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.UserDataRepository
import app.talnoto.core.data.VolumeControl
import app.talnoto.core.data.cloud.isCloud
import app.talnoto.core.data.radio.isLiveRadio
import app.talnoto.core.model.FadeOut
import app.talnoto.core.model.MusicVolume
import app.talnoto.core.model.PlayerState
import app.talnoto.core.model.Rating
import app.talnoto.core.model.Track
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Both preferences and volume control are optional. Without them the fade length stays 10 seconds,
 * mixer mode stays off and the volume is never known.
 */
class NowPlayingViewModel(
    private val playback: PlaybackRepository,
    private val userData: UserDataRepository,
    playbackPreferences: PlaybackPreferences? = null,
    private val volumeControl: VolumeControl? = null,
) : ViewModel() {

    /** Mixer mode's rider level (null = mixer off, or no figure) from the volume control. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val mixerVolume: Flow<MusicVolume?> =
        (playbackPreferences?.mixerMode ?: flowOf(false))
            .flatMapLatest { on ->
                if (on && volumeControl != null) volumeControl.volume else flowOf(null)
            }

    /**
     * The initial value uses the same 10/false/null fallbacks, so the first state matches what the
     * combine produces when there are no preferences.
     */
    val uiState: StateFlow<NowPlayingUiState> = combine(
        playback.state,
        playbackPreferences?.fadeSeconds ?: flowOf(FadeOut.DEFAULT_SECONDS),
        playbackPreferences?.mixerMode ?: flowOf(false),
        mixerVolume,
    ) { state, fade, mixer, volume ->
        ui(state, fade, mixer, volume)
    }.stateIn(viewModelScope, uiSharing, ui(playback.state.value, FadeOut.DEFAULT_SECONDS, false, null))

    /**
     * Both stream flags are false when nothing is playing.
     */
    private fun ui(p: PlayerState, fade: Int, mixer: Boolean, volume: MusicVolume?) = NowPlayingUiState(
        player = p,
        track = p.current,
        isLiveRadio = p.current?.isLiveRadio == true,
        isCloud = p.current?.isCloud() == true,
        fadeSeconds = fade,
        mixerMode = mixer,
        volume = volume,
    )

    /** Drag the rider's volume—maps the slider fraction to 0..max and writes it.
     *  No-op when mixer mode is off or the volume figure's unknown. */
    fun setVolumeFraction(fraction: Float) {
        // A null volume means mixer mode is off or the level is unknown, so no level is written.
        val mv = uiState.value.volume ?: return
        volumeControl?.setLevel(mv.levelFor(fraction))
    }

    /** Step the rider's volume by [delta]. Clamped to 0..max.
     *  Same no-op as [setVolumeFraction] when mixer is off or the figure's unknown. */
    fun stepVolume(delta: Int) {
        val mv = uiState.value.volume ?: return
        // For example, level 9, max 10 and delta +3 clamp to 10.
        volumeControl?.setLevel((mv.level + delta).coerceIn(0, mv.max))
    }

    fun togglePlayPause() = playback.togglePlayPause()
    fun next() = playback.next()
    fun previous() = playback.previous()
    fun seekTo(positionMs: Long) = playback.seekTo(positionMs)
    fun toggleShuffle() = playback.toggleShuffle()
    fun cycleRepeat() = playback.cycleRepeat()
    fun skipTo(index: Int) = playback.skipTo(index)
    fun removeFromQueue(index: Int) = playback.removeFromQueue(index)
    fun moveInQueue(from: Int, to: Int) = playback.moveInQueue(from, to)
    fun clearQueue() = playback.clearQueue()

    /** Fade down + pause over the user's fade-out length, or cancel a running fade. */
    fun toggleFade() {
        val s = uiState.value
        // Multiplying by a Long keeps a large seconds value from overflowing an Int. For example,
        // 10 s becomes 10,000 ms.
        if (s.player.isFading) playback.cancelFade() else playback.fadeOutAndPause(s.fadeSeconds * 1000L)
    }

    /** Rate the current track. No-op for live radio / cloud streams. */
    fun rate(rating: Rating) {
        val s = uiState.value
        val track = s.track ?: return
        if (s.isLiveRadio || s.isCloud) return
        // A track without an id cannot be rated.
        val id = track.id ?: return
        viewModelScope.launch { userData.setRating(id, rating) }
    }

    /** Toggle favorite on the current track. No-op for live radio / cloud
     *  streams, or when there's no track. */
    fun toggleFavorite() {
        val s = uiState.value
        val track = s.track?.takeUnless { s.isLiveRadio || s.isCloud } ?: return
        // The flag written is the inverse of the one in the current state snapshot.
        viewModelScope.launch { userData.setFavorite(track.id, !track.userData.favorite) }
    }
}
