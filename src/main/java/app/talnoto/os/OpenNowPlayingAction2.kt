/*
 * Sets the shared Compose state flag to true, which recomposes the readers that show now playing.
 */
package app.talnoto.os

import androidx.compose.runtime.MutableState

private fun openNowPlaying(nowPlayingOpen: MutableState<Boolean>) {
    nowPlayingOpen.value = true
}
