/*
 * Holds the parsed naming fields, stream details, artwork and per-user state of one video as an
 * immutable record. Derived values are computed on each read: validResumeMs hands the current
 * durationMs to effectiveResume, so a saved position whose recorded duration differs by more than
 * 2,000 ms yields 0 when both durations are positive.
 */
package app.talnoto.core.model

/**
 * episodeCode pads to two digits only: season 1, episode 4 gives S01E04, season 123 gives S123E04.
 */
data class VideoItem(
    val id: String,
    val kind: VideoKind,
    val title: String,
    val year: Int?,
    val seriesTitle: String?,
    val seriesKey: String?,
    val season: Int?,
    val episode: Int?,
    val episodeTitle: String?,
    val parseConfidence: Int,
    val displayName: String,
    val uri: String,
    val durationMs: Long,
    val sizeBytes: Long?,
    val mime: String?,
    val container: String?,
    val width: Int?,
    val height: Int?,
    val videoMime: String?,
    val audioMime: String?,
    val audioChannels: Int?,
    val hdrFormat: String?,
    val dateAddedMs: Long,
    val userData: VideoUserData = VideoUserData(),
    val artwork: ArtworkRef,
    val metadata: VideoEditorialMetadata = VideoEditorialMetadata(),
) {
    /** Fortsetzenposition, geprüft durch [effectiveResume] mit aktuellem [durationMs]. */
    val validResumeMs: Long get() = userData.effectiveResume(durationMs)

    /** `S01E04` — null wenn Staffel oder Episode fehlt. */
    val episodeCode: String?
        get() = if (season != null && episode != null) "S%02dE%02d".format(season, episode) else null
}
