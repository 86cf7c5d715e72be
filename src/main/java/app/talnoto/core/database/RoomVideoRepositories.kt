package app.talnoto.core.database

import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.Series
import app.talnoto.core.model.VideoEditorialMetadata
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoKind
import app.talnoto.core.model.VideoUserData

private const val LIST_LIMIT = 2_000
private const val SEARCH_LIMIT = 40
private const val HOME_LIMIT = 20
/**
 * Chunk size for `IN (:keys)` lookups.
 */
private const val IN_CHUNK = 500

internal fun artworkUri(localPath: String?, fallbackUri: String?): String? =
    localPath?.let { "file://$it" } ?: fallbackUri

/**
 * Status is read as an index into MatchStatus.entries, so null or an index out of range (say 99)
 * becomes Unmatched. Unlike artworkUri, poster and backdrop get no fallback: without a local path
 * their URI is null.
 */
private fun editorialMetadata(
    status: Int?,
    title: String?,
    originalTitle: String?,
    overview: String?,
    year: Int?,
    genres: String?,
    releaseDate: String? = null,
    airDate: String? = null,
    voteAverage: Double? = null,
    voteCount: Int? = null,
    runtimeMinutes: Int? = null,
    seriesStatus: String? = null,
    posterLocalPath: String? = null,
    backdropLocalPath: String? = null,
): VideoEditorialMetadata = VideoEditorialMetadata(
    status = status?.let { MatchStatus.entries.getOrElse(it) { MatchStatus.Unmatched } } ?: MatchStatus.Unmatched,
    title = title,
    originalTitle = originalTitle,
    overview = overview,
    genres = genres.toGenresList(),
    year = year,
    releaseDate = releaseDate,
    airDate = airDate,
    voteAverage = voteAverage,
    voteCount = voteCount,
    runtimeMinutes = runtimeMinutes,
    seriesStatus = seriesStatus,
    posterUri = posterLocalPath?.let { "file://$it" },
    backdropUri = backdropLocalPath?.let { "file://$it" },
)

/**
 * Yields the matched title only when it is non-blank and the metadata is resolved, so callers can
 * use the elvis operator to fall back to the parsed title.
 */
private val VideoEditorialMetadata.officialTitle: String?
    get() = title?.takeIf { it.isNotBlank() }?.takeIf { isResolved }

/**
 * Maps a video row to a VideoItem, with matched values taking precedence over parsed ones only
 * once the match is resolved.
 */
fun VideoRow.toVideoItem(): VideoItem {
    val metadata = editorialMetadata(
        status = matchStatus,
        title = matchTitle,
        originalTitle = matchOriginalTitle,
        overview = matchOverview,
        year = matchYear,
        genres = matchGenres,
        releaseDate = matchReleaseDate,
        airDate = matchAirDate,
        voteAverage = matchVoteAverage,
        voteCount = matchVoteCount,
        runtimeMinutes = matchRuntimeMinutes,
        posterLocalPath = matchPosterLocalPath,
        backdropLocalPath = matchBackdropLocalPath,
    )
    // An unknown kind index maps to VideoKind.Other instead of throwing.
    val itemKind = VideoKind.entries.getOrElse(kind) { VideoKind.Other }
    val officialTitle = metadata.officialTitle
    // When the match is resolved, a missing matched year keeps the parsed one (resolved, matchYear
    // null, year 2010 gives 2010). For episodes the official title fills both title and
    // episodeTitle. Artwork tries the still, then the poster, then the backdrop, and otherwise
    // uses the video's own uri.
    return VideoItem(
        id = id.toString(),
        kind = itemKind,
        title = officialTitle ?: title,
        year = if (!metadata.isResolved) year else metadata.year ?: year,
        seriesTitle = seriesTitle,
        seriesKey = seriesKey,
        season = season,
        episode = episode,
        episodeTitle = if (itemKind == VideoKind.Episode) officialTitle ?: episodeTitle else episodeTitle,
        parseConfidence = parseConfidence,
        displayName = displayName,
        uri = uri,
        durationMs = durationMs,
        sizeBytes = sizeBytes,
        mime = mime,
        container = container,
        width = width,
        height = height,
        videoMime = videoMime,
        audioMime = audioMime,
        audioChannels = audioChannels,
        hdrFormat = hdrFormat,
        dateAddedMs = dateAddedMs,
        userData = VideoUserData(resumePositionMs, resumeDurationMs, watched, watchedAtMs, playCount, lastPlayedMs, favorite),
        artwork = ArtworkRef(
            seed = id.toInt(),
            uri = artworkUri(matchStillLocalPath ?: matchPosterLocalPath ?: matchBackdropLocalPath, uri),
        ),
        metadata = metadata,
    )
}

fun SeriesRow.toSeries(): Series {
    // Series metadata passes no airDate or runtime, so those stay null. The first air date fills
    // releaseDate and the status text fills seriesStatus.
    val metadata = editorialMetadata(
        status = matchStatus,
        title = matchTitle,
        originalTitle = matchOriginalTitle,
        overview = matchOverview,
        year = matchYear,
        genres = matchGenres,
        releaseDate = matchFirstAirDate,
        voteAverage = matchVoteAverage,
        voteCount = matchVoteCount,
        seriesStatus = matchStatusText,
        posterLocalPath = matchPosterLocalPath,
        backdropLocalPath = matchBackdropLocalPath,
    )
    // The artwork seed comes from the seriesKey hash, so the same key always gives the same seed.
    return Series(
        key = seriesKey,
        title = metadata.officialTitle ?: title,
        seasonCount = seasonCount,
        episodeCount = episodeCount,
        watchedCount = watchedCount,
        artwork = ArtworkRef(
            seed = seriesKey.hashCode(),
            uri = artworkUri(matchPosterLocalPath ?: matchBackdropLocalPath, artUri),
        ),
        lastAddedMs = lastAddedMs,
        metadata = metadata,
    )
}
