package app.talnoto.core.model

/**
 * Artwork seed comes from the name at construction; copy(name = …) keeps the old seed.
 */
data class Artist(
    val id: String,
    val name: String,
    val albumCount: Int,
    val trackCount: Int,
    // Defaults to a seed derived from [name].
    val artwork: ArtworkRef = ArtworkRef(name.hashCode()),
)
