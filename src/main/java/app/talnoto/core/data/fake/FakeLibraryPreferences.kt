/*
 * Keeps library sort and track-numbering settings in memory: each setter writes a state flow that
 * its public flow exposes, so collectors get new values at once and repeated equal values are not
 * emitted.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.LibraryPreferences
import app.talnoto.core.model.AlbumSort
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.TrackNumberingMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Constructor arguments only seed the starting values, and nothing is persisted beyond this
 * instance.
 */
class FakeLibraryPreferences(
    albumSort: AlbumSort = AlbumSort.Title,
    songSort: SongSort = SongSort.Title,
    numbering: TrackNumberingMode = TrackNumberingMode.Auto,
) : LibraryPreferences {

    private val album = MutableStateFlow(albumSort)
    private val song = MutableStateFlow(songSort)
    private val numberingFlow = MutableStateFlow(numbering)

    /**
     * Typed as plain Flow, so callers change values only through the setters.
     */
    override val trackNumbering: Flow<TrackNumberingMode> = numberingFlow
    override val albumSort: Flow<AlbumSort> = album
    override val songSort: Flow<SongSort> = song

    override suspend fun setTrackNumbering(mode: TrackNumberingMode) {
        numberingFlow.value = mode
    }

    override suspend fun setAlbumSort(sort: AlbumSort) {
        album.value = sort
    }

    override suspend fun setSongSort(sort: SongSort) {
        song.value = sort
    }
}
