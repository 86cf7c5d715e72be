/*
 * Holds an album's library details alongside its per-user rating, favourite flag and notes, which
 * default to unrated, not favourite and null.
 */
package app.talnoto.core.database

data class AlbumRow(
    val id: Long,
    val title: String,
    val artistId: Long,
    val artist: String,
    val year: Int?,
    val trackCount: Int,
    val durationMs: Long,
    val dateAddedMs: Long,
    val artUri: String?,
    val rating: Int = 0,
    val favorite: Boolean = false,
    val notes: String? = null,
    val coverPath: String? = null,
    val folderCoverUri: String? = null,
)
