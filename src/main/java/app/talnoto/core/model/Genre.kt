package app.talnoto.core.model

/**
 * A genre with its track and album counts.
 */
data class Genre(
    val name: String,
    val trackCount: Int,
    val albumCount: Int,
)
