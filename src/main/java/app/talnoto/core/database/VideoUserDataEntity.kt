package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Per-video user state: resume position, watched flag, play history and favorite.
 */
@Entity(tableName = "video_user_data")
data class VideoUserDataEntity(
    @PrimaryKey val videoId: Long,
    val resumePositionMs: Long = 0L,
    val resumeDurationMs: Long = 0L,
    val watched: Boolean = false,
    val watchedAtMs: Long? = null,
    val playCount: Int = 0,
    val lastPlayedMs: Long? = null,
    val favorite: Boolean = false,
    val updatedAtMs: Long = 0L,
)
