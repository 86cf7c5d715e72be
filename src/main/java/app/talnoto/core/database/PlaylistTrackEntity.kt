package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One track occurrence in a playlist, ordered by [position]. */
@Entity(tableName = "playlist_track")
data class PlaylistTrackEntity(
    @PrimaryKey(autoGenerate = true) val entryId: Long = 0,
    val playlistId: Long,
    val position: Int,
    val trackId: Long,
)
