/*
 * Holds one genre with its present-track and album counts.
 */
package app.talnoto.core.database

data class GenreRow(val name: String, val trackCount: Int, val albumCount: Int)
