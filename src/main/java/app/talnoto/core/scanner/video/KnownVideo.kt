package app.talnoto.core.scanner.video

/** A known video record: its id, location, fingerprint and file state. */
data class KnownVideo(
    val id: Long,
    val mediaStoreId: Long?,
    val uri: String,
    val fingerprint: String,
    val dateModifiedMs: Long,
    val sizeBytes: Long?,
    val missingSince: Long?,
)
