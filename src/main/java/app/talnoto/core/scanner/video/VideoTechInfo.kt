package app.talnoto.core.scanner.video

/** Codec/stream facts read from the video container. */
data class VideoTechInfo(
    val videoMime: String?,
    val audioMime: String?,
    val audioChannels: Int?,
    val hdrFormat: String?,
    val width: Int?,
    val height: Int?,
)
