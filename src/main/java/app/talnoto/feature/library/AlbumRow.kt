/*
 * Album list rows: a disc header, or a track with its input-list index and displayed number.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Track

sealed interface AlbumRow {
    data class DiscHeader(
        val disc: Int,
    ) : AlbumRow
    data class TrackItem(
        val index: Int,
        val track: Track,
        val number: Int,
    ) : AlbumRow
}
