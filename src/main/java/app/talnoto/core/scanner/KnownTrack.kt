package app.talnoto.core.scanner

/**
 * Represents a known track.
 * Pure data, no Android dependencies.
 */
data class KnownTrack(
    val id: Long,
    val mediaStoreId: Long?,
    val uri: String,
    val fingerprint: String,
    val dateModifiedMs: Long,
    val sizeBytes: Long?,
    val missingSince: Long?,
    val title: String? = null,
)
