package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A user-created playlist. Order is maintained by [PlaylistTrackEntity.position]. */
@Entity(tableName = "playlist")
data class PlaylistEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val createdAtMs: Long,
    val updatedAtMs: Long,
)
