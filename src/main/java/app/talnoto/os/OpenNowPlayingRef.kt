/*
 * Function object that calls openNowPlaying with its held MutableState<Boolean> flag.
 */
package app.talnoto.os

import androidx.compose.runtime.MutableState

private class OpenNowPlayingRef(private val nowPlayingOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = openNowPlaying(nowPlayingOpen)
}
