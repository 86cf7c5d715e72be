package app.talnoto.core.model

/**
 * Immutable, domain-level representation of a media item.
 *
 * @property discNumber  Defaults to 1.
 * @property uri         Defaults to an empty string.
 */
data class Track(
    val id: String,
    val title: String,
    val artistId: String,
    val artist: String,
    val albumId: String,
    val album: String,
    val trackNumber: Int,
    val discNumber: Int = 1,
    val durationMs: Long,
    val year: Int?,
    val genre: String?,
    val audio: AudioInfo,
    val artwork: ArtworkRef,
    val dateAddedMs: Long,
    val userData: UserData = UserData(),
    val uri: String = "",
    val composer: String? = null,
    val mime: String? = null,
    val sizeBytes: Long? = null,
    val relativePath: String? = null,
    val fileName: String? = null,
)
