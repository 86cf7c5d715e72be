package app.talnoto.core.data.video

import app.talnoto.core.model.MatchStatus

/**
 * The stored metadata match of one library video (movie or episode). Only [videoId] and [status]
 * are required; a failed or pending match carries just those and [lastAttemptMs].
 */
data class VideoMatch(
    val videoId: String,
    val status: MatchStatus,
    val provider: String? = null,
    val externalId: String? = null,
    val title: String? = null,
    val originalTitle: String? = null,
    val overview: String? = null,
    val year: Int? = null,
    val genres: List<String> = emptyList(),
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val stillPath: String? = null,
    val posterLocalPath: String? = null,
    val backdropLocalPath: String? = null,
    val stillLocalPath: String? = null,
    val runtimeMinutes: Int? = null,
    val matchScore: Double? = null,
    val matchedAtMs: Long? = null,
    val lastAttemptMs: Long? = null,
    val lastErrorCode: String? = null,
    val releaseDate: String? = null,
    val voteAverage: Double? = null,
    val voteCount: Int? = null,
    val airDate: String? = null,
    /** When details were last fetched; 0 while they are still missing. */
    val detailsAtMs: Long = 0L,
)
