/*
 * Per-video user state: resume point and duration, watched status and time, play count,
 * last-played time and favorite flag.
 */
package app.talnoto.core.model

data class VideoUserData(
    val resumePositionMs: Long = 0L,
    val resumeDurationMs: Long = 0L,
    val watched: Boolean = false,
    val watchedAtMs: Long? = null,
    val playCount: Int = 0,
    val lastPlayedMs: Long? = null,
    val favorite: Boolean = false,
)
