package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Klausīšanās notikums — viena rinda vienam atskaņošanas posmam.
 */
@Entity(
    tableName = "play_event",
    foreignKeys = [
        ForeignKey(
            entity = TrackEntity::class,
            parentColumns = ["id"],
            childColumns = ["trackId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("trackId"), Index("startedAtMs")],
)
/**
 * CASCADE deletes a track's play events along with the track. The trackId index keeps that cascade
 * from scanning the whole table.
 */
data class PlayEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val trackId: Long,
    val startedAtMs: Long,
    val playedMs: Long,
    val durationMs: Long,
    val completed: Boolean,
    val skipped: Boolean,
)
