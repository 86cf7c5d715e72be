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
    val year: Int? = null,
    val seriesTitle: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    /** Episode title parsed out of the name, when present. */
    val episodeTitle: String? = null,
    val confidence: Int,
)
