package app.talnoto.core.data.music

/**
 * Editorial and descriptive metadata for an album: textual descriptions
 * and tagging metadata.
 *
 * All fields are optional; a result with all-`null` / all-blank fields
 * is considered empty.
 */
data class AlbumEditorialInfo(
    val overviewText: String? = null,
    val label: String? = null,
    val genres: List<String> = emptyList(),
) {
    /**
     * all() is true on an empty list, so having no genres counts as empty, as does having only
     * blank ones.
     */
    val isEmpty: Boolean get() =
        overviewText.isNullOrBlank() &&
            label.isNullOrBlank() &&
            genres.all { it.isBlank() }
}
