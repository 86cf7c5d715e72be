/*
 * Declares the library view's saved sort orders and track numbering mode. Each is exposed as a
 * flow with a suspending setter, so readers observe changes instead of reading a snapshot.
 */
package app.talnoto.core.data

import app.talnoto.core.model.AlbumSort
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.TrackNumberingMode

import kotlinx.coroutines.flow.Flow

/** Persists the library view's chosen sort orders and track numbering. */
interface LibraryPreferences {

    val albumSort: Flow<AlbumSort>

    val songSort: Flow<SongSort>

    val trackNumbering: Flow<TrackNumberingMode>

    suspend fun setAlbumSort(sort: AlbumSort)

    suspend fun setSongSort(sort: SongSort)

    suspend fun setTrackNumbering(mode: TrackNumberingMode)
}
