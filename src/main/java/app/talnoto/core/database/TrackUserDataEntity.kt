package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * User state for a track: rating, favorite flag, play/skip counters and notes. One row per track.
 */
@Entity(tableName = "track_user_data")
data class TrackUserDataEntity(
    @PrimaryKey val trackId: Long,
    val rating: Int = 0,
    val favorite: Boolean = false,
    val playCount: Int = 0,
    val skipCount: Int = 0,
    val lastPlayedMs: Long? = null,
    val updatedAtMs: Long = 0L,
    val notes: String? = null,
)
