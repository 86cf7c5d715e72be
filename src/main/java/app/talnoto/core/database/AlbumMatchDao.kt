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

    // Matches with a tracklist id but no top tracks and no album
    // artwork fetch yet.
    @Query("SELECT albumId FROM album_match WHERE tracklistMbid IS NOT NULL AND topTracks = '[]' AND albumArtworkFetchedAtMillis IS NULL")
    suspend fun needingDetails(): List<String>

    /**
     * This picks matches resolved before the cutoff, plus matches that have a tracklist id or top
     * tracks but no artwork fetch yet. A NULL resolvedAtMillis never meets the cutoff test.
     */
    @Query("SELECT albumId FROM album_match WHERE resolvedAtMillis < :attemptedBeforeMs OR (albumArtworkFetchedAtMillis IS NULL AND (tracklistMbid IS NOT NULL OR topTracks != '[]'))")
    suspend fun toRetry(attemptedBeforeMs: Long): List<String>

    /**
     * Returns only ids that already have a row, so callers can tell which ids are still unmatched.
     */
    @Query("SELECT albumId FROM album_match WHERE albumId IN (:albumIds)")
    suspend fun existingIds(albumIds: List<String>): List<String>
}
