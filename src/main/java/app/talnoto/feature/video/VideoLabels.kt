package app.talnoto.feature.video

import app.talnoto.core.data.video.VideoCodecLabels
import app.talnoto.core.designsystem.UiText
import app.talnoto.core.designsystem.formatBytes
import app.talnoto.core.designsystem.formatDateTime
import app.talnoto.core.designsystem.formatDuration
import app.talnoto.core.model.VideoItem
import java.util.Locale

/**
 * Seasons sort ascending with a null season last; within a season, unnumbered episodes follow
 * numbered ones and ties fall back to title.
 */
fun groupSeasons(episodes: List<VideoItem>): List<SeasonGroup> =
    episodes
        .groupBy { it.season }
        .toSortedMap(nullsLast())
        .map { (season, eps) ->
            SeasonGroup(season, eps.sortedWith(compareBy({ it.episode ?: Int.MAX_VALUE }, { it.title })))
        }

/** Human quality badge for a resolution (width drives the label, height is the fallback). */
fun qualityLabel(width: Int?, height: Int?): String? {
    // Both dimensions are required, even though most branches read only the width.
    if (width == null || height == null) return null
    return when {
        // Width decides the badge, so a wide frame with a short height still rates high, e.g.
        // 1920×800 gives "1080p". Below 1200 wide the height is used, e.g. 854×480 gives "480p".
        width >= 3600 -> "4K"
        width >= 2500 -> "1440p"
        width >= 1800 -> "1080p"
        width >= 1200 -> "720p"
        else -> "${height}p"
    }
}

fun resolutionText(width: Int?, height: Int?): String? =
    if (width == null || height == null) null else "$width×$height"

/** Valid resume point of the item in ms. */
fun resumeMs(item: VideoItem): Long = item.validResumeMs

/** Clean, familiar label for a video codec MIME. */
fun videoCodecText(mime: String?): String? = VideoCodecLabels.video(mime)

fun audioCodecText(mime: String?): String? = VideoCodecLabels.audio(mime)

private fun techRowsRaw(s: String): UiText = UiText.Raw(s)
private fun techRowsLabel(@androidx.annotation.StringRes res: Int) = app.talnoto.core.designsystem.UiText.Res(res)

/** Technical details as label/value rows. */
fun techRows(item: VideoItem, formatDate: (Long) -> String = ::formatDateTime): List<TechRow> =
    buildList {
        item.container?.let { add(TechRow(techRowsLabel(R.string.video_tech_container), techRowsRaw(it))) }
        resolutionText(item.width, item.height)?.let { res ->
            val quality = qualityLabel(item.width, item.height)
            // Both parts are non-null whenever this runs, giving e.g. "1080p · 1920×1080".
            val value = listOfNotNull(quality, res).joinToString(" · ")
            add(TechRow(techRowsLabel(R.string.video_tech_resolution), techRowsRaw(value)))
        }
        videoCodecText(item.videoMime)?.let { add(TechRow(techRowsLabel(R.string.video_tech_video), techRowsRaw(it))) }
        audioCodecText(item.audioMime)?.let { codec ->
            val value = item.audioChannels?.let { ch ->
                UiText.Res(R.string.video_audio_with_channels, listOf(codec, UiText.Plural(R.plurals.video_audio_channels, ch)))
            } ?: techRowsRaw(codec)
            add(TechRow(techRowsLabel(R.string.video_tech_audio), value))
        }
        item.hdrFormat?.let { add(TechRow(techRowsLabel(R.string.video_tech_hdr), techRowsRaw(it))) }
        item.sizeBytes?.let { add(TechRow(techRowsLabel(R.string.video_tech_size), techRowsRaw(formatBytes(it)))) }
        // A zero or negative duration counts as unknown, so the row is left out.
        if (item.durationMs > 0) add(TechRow(techRowsLabel(R.string.video_tech_duration), techRowsRaw(formatDuration(item.durationMs))))
        add(TechRow(techRowsLabel(R.string.video_tech_file), techRowsRaw(item.displayName)))
        // A zero date counts as unknown, so the row is left out.
        if (item.dateAddedMs > 0) add(TechRow(techRowsLabel(R.string.video_tech_added), techRowsRaw(formatDate(item.dateAddedMs))))
        add(TechRow(techRowsLabel(R.string.video_tech_match), UiText.Res(R.string.video_match_from_name, listOf(item.parseConfidence))))
    }

/**
 * The episode a series should play from its play button: the one that was most
 * recently in progress, otherwise the first episode not yet marked watched,
 * otherwise the very first episode (all watched — rewatch from the start).
 */
fun nextEpisodeToWatch(seasons: List<SeasonGroup>): NextEpisode? {
    val all = seasons.flatMap { it.episodes }
    if (all.isEmpty()) return null
    // Among episodes with a positive resume point, the latest lastPlayedMs wins; a missing value
    // counts as 0, and ties keep the earlier episode.
    val inProgress = all.filter { it.validResumeMs > 0 }.maxByOrNull { it.userData.lastPlayedMs ?: 0L }
    if (inProgress != null) return NextEpisode(inProgress, true)
    // Order follows the given season list, then episode order within each season.
    val firstUnwatched = all.firstOrNull { !it.userData.watched }
    return if (firstUnwatched != null) NextEpisode(firstUnwatched, false)
    else NextEpisode(all.first(), false)
}

/** Vote average as one decimal ("8.4"), or null when missing or not positive. */
fun voteText(vote: Double?, locale: Locale = Locale.getDefault()): String? =
    vote?.takeIf { it > 0 }?.let { String.format(locale, "%.1f", it) }

/** Up to two avatar initials from a name (first + last word), uppercased. */
fun initialsOf(name: String): String =
    name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        .let { parts ->
            val first = parts.firstOrNull()?.take(1).orEmpty()
            // A single word yields one initial, e.g. "jane doe" gives "JD" and "jane" gives "J". A
            // blank name gives "".
            val last = if (parts.size > 1) parts.last().take(1) else ""
            "$first$last".uppercase()
        }
