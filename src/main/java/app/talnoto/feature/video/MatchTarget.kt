package app.talnoto.feature.video

/**
 * What is being matched: a single movie, or a whole show.
 */
sealed interface MatchTarget {
    /**
     * A movie is matched by its video id alone.
     */
    data class Movie(val videoId: String) : MatchTarget
    /**
     * A show is matched as a whole by series key.
     */
    data class Series(val seriesKey: String) : MatchTarget
}
