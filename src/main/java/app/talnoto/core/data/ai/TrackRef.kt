package app.talnoto.core.data.ai

/** One library track, as the matcher sees it: id plus the tags it matches against. */
data class TrackRef(val id: String, val title: String, val artist: String)
