/*
 * Room entity for the video_match table: one row per videoId, holding an integer match status plus
 * nullable metadata, artwork paths, timestamps and error details that default to null, or zero for
 * updatedAtMs and detailsAtMs.
 */
package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexing matchStatus lets status-filtered queries avoid scanning every row; videoId as primary
 * key keeps at most one match row per video.
 */
@Entity(tableName = "video_match", indices = [Index("matchStatus")])
data class VideoMatchEntity(
    @PrimaryKey val videoId: Long,
    val matchStatus: Int,
    val provider: String? = null,
    val externalId: String? = null,
    val title: String? = null,
    val originalTitle: String? = null,
    val titleSearchKey: String? = null,
    val overview: String? = null,
    val year: Int? = null,
    val genres: String? = null,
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
    val updatedAtMs: Long = 0,
    val releaseDate: String? = null,
    val voteAverage: Double? = null,
    val voteCount: Int? = null,
    val airDate: String? = null,
    val detailsAtMs: Long = 0
)
