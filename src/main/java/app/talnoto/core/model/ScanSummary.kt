package app.talnoto.core.model

/**
 * Outcome of one scan pass.
 *
 * @property video summary of the video scan, or null when there is none.
 */
data class ScanSummary(
    val added: Int,
    val updated: Int,
    val markedMissing: Int,
    val restored: Int,
    val skipped: Int,
    val totalTracks: Int,
    val durationMs: Long,
    val guardTriggered: Boolean = false,
    val finishedAtMs: Long = 0L,
    val video: VideoScanSummary? = null,
)
