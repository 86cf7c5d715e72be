package app.talnoto.core.database

/**
 * Counts and art cover only tracks whose missingSince is null.
 */
data class ArtistRow(
    val id: Long,
    val name: String,
    val albumCount: Int,
    val trackCount: Int,
    val artUri: String?,
    /** Raw folder-art URI from the artist's most representative album (first by albumId+disc+track). */
    val folderCoverUri: String? = null,
    /** Local cover-art path matched for that same album when matchStatus is 1 or 3. */
    val coverPath: String? = null,
)
