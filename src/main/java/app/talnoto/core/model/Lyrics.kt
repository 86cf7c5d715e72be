/*
 * Lyrics of one track, with their source and lines in list order.
 */
package app.talnoto.core.model

data class Lyrics(
    val trackId: String,
    val source: LyricsSource,
    val lines: List<LyricLine>,
) {
    /**
     * An empty list counts as unsynced, and one line without a time makes the whole set unsynced.
     */
    val isSynced: Boolean get() = lines.isNotEmpty() && lines.all { it.timeMs != null }
}
