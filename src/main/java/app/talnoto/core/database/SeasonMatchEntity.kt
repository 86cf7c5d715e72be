package app.talnoto.core.database

import androidx.room.Entity

/**
 * Season metadata for one season of a matched series.
 * Keyed by (seriesKey, season). Every field after the key is optional.
 */
@Entity(tableName = "season_match", primaryKeys = ["seriesKey", "season"])
data class SeasonMatchEntity(
    val seriesKey: String,
    val season: Int,
    val name: String? = null,
    val overview: String? = null,
    val airDate: String? = null,
    val episodeCount: Int? = null,
    val posterPath: String? = null,
    val posterLocalPath: String? = null,
    val updatedAtMs: Long = 0L,
)
