/*
 * Search hits, held as separate video and series lists.
 */
package app.talnoto.core.model

data class VideoSearchResults(
    val videos: List<VideoItem> = emptyList(),
    val series: List<Series> = emptyList(),
) {
    /**
     * True only when neither list has any hits.
     */
    val isEmpty: Boolean
        get() = videos.isEmpty() && series.isEmpty()
}
