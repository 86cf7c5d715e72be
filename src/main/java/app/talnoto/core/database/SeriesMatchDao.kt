/*
 * Room access to the series_match table by seriesKey: single upserts, one-shot or Flow lookups, a
 * membership check for many keys, and the list of keys still awaiting details.
 */
package app.talnoto.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Access to the stored series matches.
 */
@Dao
interface SeriesMatchDao {
    /**
     * REPLACE swaps out the whole row with the same seriesKey, so fields left unset in entity
     * overwrite stored values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: SeriesMatchEntity)

    /**
     * Returns only those of keys that already have a row.
     */
    @Query("SELECT seriesKey FROM series_match WHERE seriesKey IN (:keys)")
    suspend fun existingKeys(keys: List<String>): List<String>

    /**
     * Null when no row has this key.
     */
    @Query("SELECT * FROM series_match WHERE seriesKey = :seriesKey")
    suspend fun get(seriesKey: String): SeriesMatchEntity?

    @Query("SELECT * FROM series_match WHERE seriesKey = :seriesKey")
    fun observe(seriesKey: String): Flow<SeriesMatchEntity?>

    /**
     * Selects confirmed matches with an external id whose details are not fetched yet.
     */
    @Query("SELECT seriesKey FROM series_match WHERE matchStatus IN (1, 3) AND externalId IS NOT NULL AND detailsAtMs = 0")
    suspend fun needingDetails(): List<String>

    @Query("DELETE FROM series_match WHERE seriesKey = :seriesKey")
    suspend fun clear(seriesKey: String)
}
