/*
 * One lyric line: its text and an optional start time in milliseconds.
 */
package app.talnoto.core.model

data class LyricLine(
    val timeMs: Long?, // null => unsynced
    val text: String,
)
