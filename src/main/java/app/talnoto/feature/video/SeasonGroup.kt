package app.talnoto.feature.video

import app.talnoto.core.model.VideoItem

/** A season's episodes. */
data class SeasonGroup(val season: Int?, val episodes: List<VideoItem>)
