package app.talnoto.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AlbumMatchDao {
    /**
     * REPLACE overwrites the whole row for the same key, so every field has to be supplied, not
     * only the changed ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: AlbumMatchEntity)

    @Query("SELECT * FROM album_match WHERE albumId = :albumId")
    suspend fun get(albumId: String): AlbumMatchEntity?

    @Query("SELECT * FROM album_match WHERE albumId = :albumId")
    fun observe(albumId: String): Flow<AlbumMatchEntity?>

    @Query("DELETE FROM album_match WHERE albumId = :albumId")
    suspend fun clear(albumId: String)

    // Confirmed matches with a release id whose release details are not fetched yet.
    @Query("SELECT albumId FROM album_match WHERE matchStatus IN (1, 3) AND releaseMbid IS NOT NULL AND detailsAtMs = 0")
    suspend fun needingDetails(): List<String>

    /**
     * This picks matches that need confirmation or found nothing, last attempted before the
     * cutoff. A NULL lastAttemptMs counts as 0, so it always meets the cutoff test.
     */
    @Query("SELECT albumId FROM album_match WHERE matchStatus IN (2, 4) AND COALESCE(lastAttemptMs, 0) < :attemptedBeforeMs")
    suspend fun toRetry(attemptedBeforeMs: Long): List<String>

    /**
     * Returns only ids that already have a row, so callers can tell which ids are still unmatched.
     */
    @Query("SELECT albumId FROM album_match WHERE albumId IN (:albumIds)")
    suspend fun existingIds(albumIds: List<String>): List<String>
}
