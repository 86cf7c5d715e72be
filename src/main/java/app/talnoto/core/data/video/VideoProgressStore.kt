package app.talnoto.core.data.video

/**
 * Writes video progress (resume point, watched state, favorite) to the store.
 */
interface VideoProgressStore {
    /**
     * Applies the playback-session [decision] for [videoId].
     */
    suspend fun applySession(
        videoId: String,
        decision: VideoProgressRules.Decision,
        durationMs: Long,
    )

    /**
     * This only sets the favorite flag; it takes no part in progress decisions.
     */
    suspend fun setFavorite(
        videoId: String,
        favorite: Boolean,
    )

    /** Manual override: mark as watched/unwatched without playing. */
    suspend fun setWatched(
        videoId: String,
        watched: Boolean,
    )
}
