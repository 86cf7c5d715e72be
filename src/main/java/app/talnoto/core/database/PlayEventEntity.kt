package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Klausīšanās notikums — viena rinda vienam atskaņošanas posmam.
 */
@Entity(tableName = "play_event", indices = [Index("trackId"), Index("startedAtMs")])
data class PlayEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val trackId: Long,
    val startedAtMs: Long,
    val playedMs: Long,
    val durationMs: Long,
    val completed: Boolean,
    val skipped: Boolean,
)
