package app.talnoto.core.scanner.video

import app.talnoto.core.model.VideoKind

/**
 * Everything recoverable from a file name + its folder. `confidence` is how much
 * structure was actually found.
 */
data class ParsedVideoName(
    val kind: VideoKind,
    /** Best human title parsed from the name. */
    val title: String,
    val year: Int?,
    val seriesTitle: String?,
    val season: Int?,
    val episode: Int?,
    /** Episode title parsed out of the name, when present. */
    val episodeTitle: String?,
    val confidence: Int,
)
