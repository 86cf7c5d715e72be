package app.talnoto.core.data.music

/**
 * Title and artist of an album to look up.
 *
 * [year] is optional.
 */
data class AlbumQuery(
    val title: String,
    val artist: String,
    val year: Int? = null,
)
