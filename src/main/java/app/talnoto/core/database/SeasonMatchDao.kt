/*
 * Room queries for per-season match rows keyed by series key and season: upsert one, observe a
 * series' seasons in order, get one, or clear a series.
 */
package app.talnoto.core.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface SeasonMatchDao {
    @Upsert
    suspend fun upsert(entity: SeasonMatchEntity)

    @Query("SELECT * FROM season_match WHERE seriesKey = :seriesKey ORDER BY season")
    fun observe(seriesKey: String): Flow<List<SeasonMatchEntity>>

    @Query("SELECT * FROM season_match WHERE seriesKey = :seriesKey AND season = :season")
    suspend fun get(seriesKey: String, season: Int): SeasonMatchEntity?

    @Query("DELETE FROM season_match WHERE seriesKey = :seriesKey")
    suspend fun clear(seriesKey: String)
}
