package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * nameKey is unique, so spellings that normalise to the same key share one artist row.
 */
@Entity(tableName = "artist", indices = [Index(value = ["nameKey"], unique = true)])
data class ArtistEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val nameKey: String,
    val sortKey: String,
)
