package app.talnoto.core.database

/**
 * A track joined with its artist, album, user data and cover columns, in the column order of
 * TRACK_SELECT. Tracks with no user-data row read rating, favorite and counts as 0.
 */
data class TrackRow(
    val id: Long,
    val title: String,
    val artistId: Long,
    val artist: String,
    val albumId: Long,
    val album: String,
    val trackNumber: Int,
    val discNumber: Int,
    val durationMs: Long,
    val year: Int?,
    val genre: String?,
    val composer: String?,
    val mime: String?,
    val sizeBytes: Long?,
    val dateAddedMs: Long,
    val uri: String,
    val codec: String?,
    val bitrateKbps: Int?,
    val sampleRateHz: Int?,
    val bitDepth: Int?,
    val channels: Int?,
    val rating: Int,
    val favorite: Boolean,
    val playCount: Int,
    val skipCount: Int,
    val lastPlayedMs: Long?,
    val notes: String?,
    val relativePath: String?,
    val displayName: String?,
    val coverPath: String?,
    val folderCoverUri: String?,
)
