package app.talnoto.feature.video

import app.talnoto.core.model.VideoItem

/** The one episode a show header points at, and whether playback resumes it. */
data class NextEpisode(val item: VideoItem, val resuming: Boolean)
