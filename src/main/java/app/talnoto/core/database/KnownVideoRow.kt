package app.talnoto.core.database

/**
 * A video row as the scanner reconciles it. A null missingSince marks the video present.
 */
data class KnownVideoRow(
    val id: Long,
    val mediaStoreId: Long?,
    val uri: String,
    val fingerprint: String,
    val dateModifiedMs: Long,
    val sizeBytes: Long?,
    val missingSince: Long?,
    val techScanned: Boolean,
)
