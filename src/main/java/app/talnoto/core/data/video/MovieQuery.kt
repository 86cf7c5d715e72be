/*
 * Search input: a title, with optional year and language to narrow matches.
 */
package app.talnoto.core.data.video

data class MovieQuery(val title: String, val year: Int?, val language: String? = null)
