package app.talnoto.core.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

/**
 * match enrichment, stored apart from the video rows.
 */
@Dao
interface VideoMatchDao {

    /**
     * does nothing when the video has no match row.
     */
    @Query("DELETE FROM video_match WHERE videoId = :videoId")
    suspend fun clear(videoId: Long)

    /** the given video ids that already have a match row. */
    @Query("SELECT videoId FROM video_match WHERE videoId IN (:ids)")
    suspend fun existingIds(ids: List<Long>): List<Long>

    @Query("SELECT * FROM video_match WHERE videoId = :videoId")
    suspend fun get(videoId: Long): VideoMatchEntity?

    /** matched rows still waiting for their details. */
    @Query("SELECT videoId FROM video_match WHERE matchStatus IN (1, 3) AND externalId IS NOT NULL AND detailsAtMs = 0")
    suspend fun needingDetails(): List<Long>

    /**
     * emits null while the video has no match row, and again whenever the table changes.
     */
    @Query("SELECT * FROM video_match WHERE videoId = :videoId")
    fun observe(videoId: Long): Flow<VideoMatchEntity?>

    /**
     * inserts the row, or updates the one whose primary key already exists.
     */
    @Upsert
    suspend fun upsert(entity: VideoMatchEntity)
}
