/*
 * Holds a single album credit, pairing a role with a name.
 */
package app.talnoto.core.data.music

data class AlbumCredit(val role: String, val name: String)
