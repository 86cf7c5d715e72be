/*
 * Immutable album record combining catalogue fields, artwork reference and user-set rating,
 * favorite and notes.
 */
package app.talnoto.core.model

data class Album(
    val id: String,
    val title: String,
    val artistId: String,
    val artist: String,
    val year: Int?,
    val artwork: ArtworkRef,
    val trackCount: Int,
    val dateAddedMs: Long,
    val durationMs: Long = 0,
    val userData: AlbumUserData = AlbumUserData(),
)
