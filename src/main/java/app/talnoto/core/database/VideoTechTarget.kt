/*
 * Plain holder pairing a video id with its URI and optional MIME type.
 */
package app.talnoto.core.database

data class VideoTechTarget(
    val id: Long,
    val uri: String,
    val mime: String?
)
