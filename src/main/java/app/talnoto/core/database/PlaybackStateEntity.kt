package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Single-row playback state keyed by [id], which defaults to 1. */
@Entity(tableName = "playback_state")
data class PlaybackStateEntity(
    @PrimaryKey val id: Int = 1,
    val currentIndex: Int,
    val positionMs: Long,
    val shuffle: Boolean,
    val repeat: Int,
    val updatedAtMs: Long,
)
