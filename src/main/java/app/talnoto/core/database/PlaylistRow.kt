package app.talnoto.core.database

/** A playlist with its current track count, for the playlists list. */
data class PlaylistRow(
    val id: Long,
    val name: String,
    val trackCount: Int,
)
