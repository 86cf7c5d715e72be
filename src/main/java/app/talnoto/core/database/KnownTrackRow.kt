/*
 * Holds one stored track's identity and change markers, including tracks already flagged missing.
 */
package app.talnoto.core.database

data class KnownTrackRow(
    val id: Long,
    val mediaStoreId: Long?,
    val uri: String,
    val fingerprint: String,
    val dateModifiedMs: Long,
    val sizeBytes: Long?,
    val missingSince: Long?,
    val techScanned: Boolean,
    val title: String? = null,
)
