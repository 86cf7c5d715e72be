/*
 * Counts from one video scan, plus flags for a triggered guard or a failure.
 */
package app.talnoto.core.model

data class VideoScanSummary(
    val added: Int,
    val updated: Int,
    val markedMissing: Int,
    val restored: Int,
    val totalVideos: Int,
    val guardTriggered: Boolean = false,
    val failed: Boolean = false,
)
