/*
 * Wraps movie search results for kotlinx serialization; a missing results field decodes as an
 * empty list.
 */
package app.talnoto.core.metadata

import kotlinx.serialization.Serializable

@Serializable
data class TmdbSearchMovieResponse(
    val results: List<TmdbMovieSearchResult> = emptyList(),
)
