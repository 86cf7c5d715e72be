/*
 * Reads and writes per-track user state in track_user_data and appends play events to play_event
 * through Room suspend queries. ensureRow creates a default row without touching an existing one,
 * while upsert replaces the whole row.
 */
package app.talnoto.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface UserDataDao {
    @Query("SELECT * FROM track_user_data WHERE trackId = :trackId")
    suspend fun get(trackId: Long): TrackUserDataEntity?

    @Upsert
    suspend fun upsert(entity: TrackUserDataEntity)

    @Insert
    suspend fun insertEvent(event: PlayEventEntity): Long

    @Query("SELECT COUNT(*) FROM play_event WHERE trackId = :trackId")
    suspend fun eventCount(trackId: Long): Int

    /**
     * Insert [entity] only if no row exists for its track yet.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun ensureRow(entity: TrackUserDataEntity): Long

    /**
     * Returns null both when the track has no row and when its notes are null; use get to tell the
     * two apart.
     */
    @Query("SELECT notes FROM track_user_data WHERE trackId = :trackId")
    suspend fun notes(trackId: Long): String?
}
