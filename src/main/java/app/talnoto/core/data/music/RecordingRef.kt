/*
 * Value holder for one recording's optional id, its title, its position and its disc number.
 */
package app.talnoto.core.data.music

data class RecordingRef(
    val recordingMbid: String?,
    val title: String,
    val position: Int,
    val discNumber: Int,
)
