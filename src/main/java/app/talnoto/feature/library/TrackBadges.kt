package app.talnoto.feature.library

/** Compact status badges for a track row. */
data class TrackBadges(val ratingText: String?, val favorite: Boolean, val nowPlaying: Boolean) {
    /**
     * nowPlaying is deliberately excluded; only rating or favorite count as indicators.
     */
    val hasIndicators: Boolean get() = ratingText != null || favorite
}
