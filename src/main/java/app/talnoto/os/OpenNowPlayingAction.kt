/*
 * Shows now playing by setting the shared Compose state flag to true, so its readers recompose.
 */
package app.talnoto.os

import androidx.compose.runtime.MutableState

internal fun openNowPlaying(nowPlayingOpen: MutableState<Boolean>) {
    nowPlayingOpen.value = true
}
