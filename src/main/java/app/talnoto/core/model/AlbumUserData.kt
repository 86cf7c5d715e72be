package app.talnoto.core.model

/**
 * User-set album metadata: rating, favorite flag and notes.
 */
data class AlbumUserData(
    val rating: Rating? = null,
    val favorite: Boolean = false,
    val notes: String? = null,
)
