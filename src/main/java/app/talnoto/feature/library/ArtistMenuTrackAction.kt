/*
 * Click action that writes its fixed track into the shared menuTrack state.
 */
package app.talnoto.feature.library

import androidx.compose.runtime.MutableState

import app.talnoto.core.model.Track

internal class ArtistMenuTrackAction(private val track: Track, private val menuTrack: MutableState<Track?>) : Function0<Unit> {
    override fun invoke() {
        menuTrack.value = track
    }
}
