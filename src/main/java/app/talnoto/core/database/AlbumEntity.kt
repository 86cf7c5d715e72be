package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows one album per title key for each album artist. RESTRICT blocks deleting
 * an artist that still has albums.
 */
@Entity(
    tableName = "album",
    foreignKeys = [
        ForeignKey(
            entity = ArtistEntity::class,
            parentColumns = ["id"],
            childColumns = ["albumArtistId"],
            onDelete = ForeignKey.RESTRICT,
        ),
    ],
    indices = [
        Index(value = ["titleKey", "albumArtistId"], unique = true),
        Index(value = ["albumArtistId"]),
        Index(value = ["sortKey"]),
    ],
)
data class AlbumEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val title: String,
    val titleKey: String,
    val sortKey: String,
    // Album artist; part of the natural key together with titleKey.
    val albumArtistId: Long,
    val year: Int?,
    // content:// URI of the album folder's cover image, null when the
    // folder has none. Not part of the natural key.
    val folderCoverUri: String? = null,
)
