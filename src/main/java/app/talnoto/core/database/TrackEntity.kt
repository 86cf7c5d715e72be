package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * uri is unique per row. mediaStoreId and fingerprint are indexed without uniqueness, so they may
 * repeat. RESTRICT blocks deleting an artist or album that still has tracks.
 */
@Entity(
    tableName = "track",
    foreignKeys = [
        ForeignKey(ArtistEntity::class, ["id"], ["artistId"], onDelete = ForeignKey.RESTRICT),
        ForeignKey(AlbumEntity::class, ["id"], ["albumId"], onDelete = ForeignKey.RESTRICT),
    ],
    indices = [
        Index("uri", unique = true),
        Index("mediaStoreId"),
        Index("fingerprint"),
        Index("albumId", "discNumber", "trackNumber"),
        Index("artistId"), Index("sortKey"), Index("missingSince"), Index("dateAddedMs"),
    ],
)
/**
 * An id of 0 lets Room assign a new key on insert. The codec through channels fields start null
 * and techScanned false.
 */
data class TrackEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val mediaStoreId: Long?,
    val uri: String,
    val fingerprint: String,
    val title: String,
    val sortKey: String,
    val searchKey: String,
    val artistId: Long,
    val albumId: Long,
    val trackNumber: Int,
    val discNumber: Int,
    val durationMs: Long,
    val year: Int?,
    val genre: String?,
    val composer: String?,
    val mime: String?,
    val sizeBytes: Long?,
    val dateAddedMs: Long,
    val dateModifiedMs: Long,
    val relativePath: String?,
    val displayName: String?,
    val codec: String? = null,
    val bitrateKbps: Int? = null,
    val sampleRateHz: Int? = null,
    val bitDepth: Int? = null,
    val channels: Int? = null,
    val techScanned: Boolean = false,
    /**
     * Timestamp epoch-ms di blackout (null = sana).
     */
    val missingSince: Long? = null,
)
