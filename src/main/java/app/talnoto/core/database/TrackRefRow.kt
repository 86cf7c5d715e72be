/*
 * Holds a track's id and title, with its artist as text rather than the numeric artistId stored on
 * the track row.
 */
package app.talnoto.core.database

data class TrackRefRow(val id: Long, val title: String, val artist: String)
