package app.talnoto.core.model

/**
 * User-specific overlay for a track.
 */
data class UserData(
    val rating: Rating? = null,
    val favorite: Boolean = false,
    val playCount: Int = 0,
    val skipCount: Int = 0,
    val lastPlayedMs: Long? = null,
    val notes: String? = null,
)
