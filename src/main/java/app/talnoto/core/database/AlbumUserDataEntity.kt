/*
 * One album_user_data row keyed by albumId, holding the user's rating, favourite flag, notes and
 * updatedAtMs stamp.
 */
package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "album_user_data")
data class AlbumUserDataEntity(
    @PrimaryKey val albumId: Long,
    val rating: Int = 0,
    val favorite: Boolean = false,
    val notes: String? = null,
    val updatedAtMs: Long = 0L,
)
