/*
 * Click action that puts the track of an album track row into the shared menuTrack state.
 */
package app.talnoto.feature.library

import androidx.compose.runtime.MutableState

import app.talnoto.core.model.Track

internal class AlbumMenuTrackAction(private val row: AlbumRow, private val menuTrack: MutableState<Track?>) : Function0<Unit> {
    override fun invoke() {
        // The row must be a TrackItem; any other row fails this cast.
        menuTrack.value = (row as AlbumRow.TrackItem).track
    }
}
