package app.talnoto.core.data.video

import app.talnoto.core.model.MatchStatus

/**
 * The stored metadata match (anchor) of one library series, keyed by its grouping key. Only
 * [seriesKey] and [status] are required.
 */
data class SeriesMatch(
    val seriesKey: String,
    val status: MatchStatus,
    val provider: String? = null,
    val externalId: String? = null,
    val title: String? = null,
    val originalTitle: String? = null,
    val overview: String? = null,
    val firstAirYear: Int? = null,
    val genres: List<String> = emptyList(),
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val posterLocalPath: String? = null,
    val backdropLocalPath: String? = null,
    val matchScore: Double? = null,
    val matchedAtMs: Long? = null,
    val lastAttemptMs: Long? = null,
    val lastErrorCode: String? = null,
    val firstAirDate: String? = null,
    val voteAverage: Double? = null,
    val voteCount: Int? = null,
    val seriesStatus: String? = null,
    /** When details were last fetched; 0 while they are still missing. */
    val detailsAtMs: Long = 0L,
)
