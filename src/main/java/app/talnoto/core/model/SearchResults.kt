/*
 * Groups search hits by kind, with every list and the video group empty by default.
 */
package app.talnoto.core.model

/**
 * Grouped search results.
 */
data class SearchResults(
    val artists: List<Artist> = emptyList(),
    val albums: List<Album> = emptyList(),
    val tracks: List<Track> = emptyList(),
    val stations: List<RadioStation> = emptyList(),
    /** Video search groups. */
    val video: VideoSearchResults = VideoSearchResults(),
) {
    /**
     * True only when all four lists and the video group are empty.
     */
    val isEmpty: Boolean
        get() = artists.isEmpty() && albums.isEmpty() && tracks.isEmpty() &&
            stations.isEmpty() && video.isEmpty
}
