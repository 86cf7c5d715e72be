package app.talnoto.core.data.video

import app.talnoto.core.model.VideoItem

/** Tells whether this device can decode a video's streams. */
fun interface VideoCapabilities {
    fun assess(item: VideoItem): PlaybackAssessment
}
