package app.talnoto.core.scanner.video

/**
 * Plain snapshot of one `MediaStore.Video` row.
 */
data class ScannedVideo(
    val mediaStoreId: Long,
    /** content://media/external/video/media/<id> */
    val uri: String,
    val displayName: String,
    val relativePath: String?,
    val mime: String?,
    val sizeBytes: Long?,
    val durationMs: Long,
    val width: Int?,
    val height: Int?,
    val dateAddedMs: Long,
    val dateModifiedMs: Long,
)
