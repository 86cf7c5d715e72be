/*
 * Bundles the now-playing screen's state into one immutable value whose defaults mean no track,
 * mixer off and the default fade length.
 */
package app.talnoto.feature.nowplaying

import app.talnoto.core.model.FadeOut
import app.talnoto.core.model.MusicVolume
import app.talnoto.core.model.PlayerState
import app.talnoto.core.model.Track

/**
 * volume stays null unless mixer mode is on and a level is known; while it is null, the volume
 * setters do nothing.
 */
data class NowPlayingUiState(
    val player: PlayerState = PlayerState(),
    val track: Track? = null,
    val isLiveRadio: Boolean = false,
    val isCloud: Boolean = false,
    val fadeSeconds: Int = FadeOut.DEFAULT_SECONDS,
    val mixerMode: Boolean = false,
    val volume: MusicVolume? = null,
)
