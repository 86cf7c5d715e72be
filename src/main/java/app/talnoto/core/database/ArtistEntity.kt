package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * nameKey is indexed for lookups, but the index is not unique, so artists can share a nameKey.
 */
@Entity(tableName = "artists", indices = [Index("nameKey")])
data class ArtistEntity(
    @PrimaryKey val id: Long = 0,
    val name: String,
    val nameKey: String,
    val sortKey: String,
)
