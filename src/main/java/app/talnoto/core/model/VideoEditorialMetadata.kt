package app.talnoto.core.model

/**
 * Editorial details of a movie, episode or series from its metadata match. The defaults describe
 * an item that was never matched.
 */
data class VideoEditorialMetadata(
    val status: MatchStatus = MatchStatus.Unmatched,
    val title: String? = null,
    val originalTitle: String? = null,
    val overview: String? = null,
    val genres: List<String> = emptyList(),
    val year: Int? = null,
    val releaseDate: String? = null,
    val airDate: String? = null,
    val voteAverage: Double? = null,
    val voteCount: Int? = null,
    val runtimeMinutes: Int? = null,
    val seriesStatus: String? = null,
    val posterUri: String? = null,
    val backdropUri: String? = null,
) {
    /** True for an automatic or a manual match. */
    val isResolved: Boolean
        get() = status == MatchStatus.AutoMatched || status == MatchStatus.ManuallyMatched
}
