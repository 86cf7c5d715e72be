package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A persisted queue entry: a track reference and its position in the queue. */
@Entity(tableName = "queue_item")
data class QueueItemEntity(
    @PrimaryKey val position: Int,
    val trackId: Long,
)
