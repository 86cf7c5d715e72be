/*
 * Room DAO reading and upserting one user-data row per video, keyed by videoId.
 */
package app.talnoto.core.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface VideoUserDataDao {
    /**
     * Returns null when no row exists for videoId.
     */
    @Query("SELECT * FROM video_user_data WHERE videoId = :videoId")
    suspend fun get(videoId: Long): VideoUserDataEntity?

    @Upsert
    suspend fun upsert(entity: VideoUserDataEntity)
}
