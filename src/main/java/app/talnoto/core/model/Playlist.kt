/*
 * A playlist's id, name and track count, held as immutable values.
 */
package app.talnoto.core.model

data class Playlist(val id: String, val name: String, val trackCount: Int)
