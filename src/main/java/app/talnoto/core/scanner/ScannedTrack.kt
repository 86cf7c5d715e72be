package app.talnoto.core.scanner

/**
 * A track as MediaStore reported it for the current scan.
 */
data class ScannedTrack(
    val mediaStoreId: Long,
    val uri: String,
    val displayName: String?,
    val relativePath: String?,
    val title: String?,
    val artist: String?,
    val albumArtist: String?,
    val album: String?,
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
)
