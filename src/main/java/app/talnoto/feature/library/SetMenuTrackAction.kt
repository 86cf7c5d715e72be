/*
 * Builds a no-argument action that writes the captured track into the shared menu state, replacing
 * any track it already held.
 */
package app.talnoto.feature.library

import androidx.compose.runtime.MutableState
import app.talnoto.core.model.Track

private class SetMenuTrackAction(
    private val track: Track,
    private val menuTrack: MutableState<Track?>
) : Function0<Unit> {
    override fun invoke() {
        menuTrack.value = track
    }
}

internal fun openTrackMenuAction(track: Track, menuTrack: MutableState<Track?>): () -> Unit =
    SetMenuTrackAction(track, menuTrack)
