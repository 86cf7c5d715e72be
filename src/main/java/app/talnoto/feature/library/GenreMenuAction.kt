/*
 * Click action that stores its track in menuTrack, replacing any previous value.
 */
package app.talnoto.feature.library

import androidx.compose.runtime.MutableState
import app.talnoto.core.model.Track

internal class GenreMenuAction(private val track: Track, private val menuTrack: MutableState<Track?>) : () -> Unit {
    override fun invoke() {
        menuTrack.value = track
    }
}
