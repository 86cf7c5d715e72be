/*
 * Stores one Room row per album: a match status, the fields of the matched release and its cover
 * art, attempt and error timestamps, and optional release details with their own timestamp.
 */
package app.talnoto.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on matchStatus lets queries filter rows by status without scanning the table, and
 * albumId as primary key allows at most one row per album.
 */
@Entity(tableName = "album_match", indices = [Index("matchStatus")])
data class AlbumMatchEntity(
    @PrimaryKey val albumId: String,
    val matchStatus: Int,
    val provider: String? = null,
    val releaseMbid: String? = null,
    val releaseGroupMbid: String? = null,
    val title: String? = null,
    val artist: String? = null,
    val date: String? = null,
    val coverArtUrl: String? = null,
    val coverArtLocalPath: String? = null,
    val matchScore: Double? = null,
    val matchedAtMs: Long? = null,
    val lastAttemptMs: Long? = null,
    val lastErrorCode: String? = null,
    val updatedAtMs: Long = 0L,
    // Release details. All optional; null by default.
    val label: String? = null,
    val catalogNumber: String? = null,
    val country: String? = null,
    val releaseType: String? = null,
    val barcode: String? = null,
    val mediaFormat: String? = null,
    val discCount: Int? = null,
    val credits: String? = null,
    val tracklist: String? = null,
    val detailsAtMs: Long = 0L,
)
