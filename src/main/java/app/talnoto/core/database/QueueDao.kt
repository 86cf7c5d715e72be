/*
 * Stores the queue as rows keyed by position, plus one playback_state row with id 1. Inserting an
 * existing position aborts, so clear items before reinserting.
 */
package app.talnoto.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface QueueDao {
    @Query("SELECT * FROM queue_item ORDER BY position")
    suspend fun items(): List<QueueItemEntity>

    @Insert
    suspend fun insertItems(items: List<QueueItemEntity>)

    @Query("DELETE FROM queue_item")
    suspend fun clearItems()

    @Query("SELECT * FROM playback_state WHERE id = 1")
    suspend fun state(): PlaybackStateEntity?

    @Upsert
    suspend fun upsertState(state: PlaybackStateEntity)
}
