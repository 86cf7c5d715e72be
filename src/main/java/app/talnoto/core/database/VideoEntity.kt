package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * library index row for a device video. holds the file facts plus the values
 * resolved from the filename (title, year, series, episode) and the precomputed
 * sort and search keys, so the library can sort, filter and search in sql.
 */
@Entity(
    tableName = "video",
    indices = [
        Index("uri", unique = true),
        Index("mediaStoreId"), Index("fingerprint"), Index("kind"),
        Index("seriesKey", "season", "episode"),
        Index("sortKey"), Index("missingSince"), Index("dateAddedMs"),
    ],
)
data class VideoEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    /** MediaStore id of the file, null when the row doesn't come from MediaStore. */
    val mediaStoreId: Long?,
    /** content uri of the file. */
    val uri: String,
    /** identity of the file across rescans. */
    val fingerprint: String,
    val displayName: String,
    /** folder path of the file, null when unknown. */
    val relativePath: String?,
    val mime: String?,
    val container: String?,
    val sizeBytes: Long?,
    val dateAddedMs: Long,
    val dateModifiedMs: Long,
    val durationMs: Long,
    val width: Int?,
    val height: Int?,
    /** item kind. */
    val kind: Int,
    /** display title. */
    val title: String,
    /** folded title used for matching and display keys. */
    val titleKey: String,
    /** key for the default list orderings. */
    val sortKey: String,
    /** searchable text blob. */
    val searchKey: String,
    /** release year from the filename, null when absent. */
    val year: Int?,
    /** parsed series title, null for movies. */
    val seriesTitle: String?,
    val seriesKey: String?,
    val season: Int?,
    val episode: Int?,
    val episodeTitle: String?,
    /** confidence of the filename parse. */
    val parseConfidence: Int,
    // selected-stream tech, filled in by a later scan; techScanned marks the row as done.
    val videoMime: String? = null,
    val audioMime: String? = null,
    val audioChannels: Int? = null,
    /** hdr format of the selected video track, else null. */
    val hdrFormat: String? = null,
    val techScanned: Boolean = false,
    /** when the file was found missing, null = present. */
    val missingSince: Long? = null,
)
