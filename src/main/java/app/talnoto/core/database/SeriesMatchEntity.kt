/*
 * Defines the Room row for table series_match, with one record per seriesKey holding an integer
 * matchStatus plus optional metadata, scores and timestamps. A row can be built from seriesKey and
 * matchStatus alone, since every other column defaults to null, or to 0 for updatedAtMs and
 * detailsAtMs.
 */
package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on matchStatus lets queries that filter by status avoid a full table scan.
 */
@Entity(tableName = "series_match", indices = [Index("matchStatus")])
data class SeriesMatchEntity(
    @PrimaryKey val seriesKey: String,
    val matchStatus: Int,
    val provider: String? = null,
    val externalId: String? = null,
    val title: String? = null,
    val originalTitle: String? = null,
    val titleSearchKey: String? = null,
    val overview: String? = null,
    val firstAirYear: Int? = null,
    val genres: String? = null,
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val posterLocalPath: String? = null,
    val backdropLocalPath: String? = null,
    val matchScore: Double? = null,
    val matchedAtMs: Long? = null,
    val lastAttemptMs: Long? = null,
    val lastErrorCode: String? = null,
    val updatedAtMs: Long = 0L,
    val firstAirDate: String? = null,
    val voteAverage: Double? = null,
    val voteCount: Int? = null,
    val seriesStatus: String? = null,
    val detailsAtMs: Long = 0L,
)
