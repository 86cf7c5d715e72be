/*
 * Room entity for the media_credit table: one row per credited person, looked up through the
 * composite index on ownerType plus ownerKey and ordered by position.
 */
package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Personas kredīts (loma, vārds, tēls) medija īpašniekam. [position] glabā kārtojumu. */
@Entity(
    tableName = "media_credit",
    indices = [Index("ownerType", "ownerKey")],
)
data class MediaCreditEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ownerType: Int,
    val ownerKey: String,
    val role: Int,
    val name: String,
    val character: String? = null,
    val profilePath: String? = null,
    val position: Int = 0,
)
