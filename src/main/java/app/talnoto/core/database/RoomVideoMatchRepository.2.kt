package app.talnoto.core.database

import app.talnoto.core.common.TextKeys
import app.talnoto.core.data.video.CreditRole
import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.data.video.SeasonMatch
import app.talnoto.core.data.video.SeriesMatch
import app.talnoto.core.data.video.VideoMatch
import app.talnoto.core.model.MatchStatus

// --------------------------------------------------------------------------------------------
// Converters
// --------------------------------------------------------------------------------------------

// Symbol used to delimit items in the stored `genres` column.
private const val GENRES_SEPARATOR = "\u241F"

private const val OWNER_VIDEO = 0
private const val OWNER_SERIES = 1

/**
 * An empty list is stored as null. On read, a null column and an all-blank column both come back
 * as an empty list.
 */
fun List<String>.toGenresColumn(): String? =
    if (isEmpty()) null else joinToString(GENRES_SEPARATOR)

/**
 * Blank items are dropped, so ["Drama", ""] is stored as "Drama␟" and read back as ["Drama"].
 */
fun String?.toGenresList(): List<String> =
    this?.split(GENRES_SEPARATOR)?.filter { it.isNotBlank() } ?: emptyList()

// Normalized key of the media's own titles (localized + original, former first).
// Kept out of [VideoMatch].
private fun titleSearchKeyOf(title: String?, originalTitle: String?): String? {
    // The localized title comes before the original, and null titles are skipped. A blank
    // normalized result is stored as null, not as an empty key.
    val joined = listOfNotNull(title, originalTitle).joinToString(" ")
    val key = TextKeys.normalize(joined)
    return key.ifBlank { null }
}

/**
 * Stored status ordinals map back by MatchStatus position, and an ordinal past the end reads as
 * Unmatched. Reordering or removing entries changes what existing rows mean. titleSearchKey and
 * detailsRefreshedAtMs are not carried into the model.
 */
private fun VideoMatchEntity.toModel(): VideoMatch {
    return VideoMatch(
        videoId = videoId.toString(),
        status = MatchStatus.entries.getOrElse(matchStatus) { MatchStatus.Unmatched },
        provider = provider,
        externalId = externalId,
        title = title,
        originalTitle = originalTitle,
        overview = overview,
        year = year,
        genres = genres.toGenresList(),
        posterPath = posterPath,
        backdropPath = backdropPath,
        stillPath = stillPath,
        posterLocalPath = posterLocalPath,
        backdropLocalPath = backdropLocalPath,
        stillLocalPath = stillLocalPath,
        runtimeMinutes = runtimeMinutes,
        matchScore = matchScore,
        matchedAtMs = matchedAtMs,
        lastAttemptMs = lastAttemptMs,
        lastErrorCode = lastErrorCode,
        releaseDate = releaseDate,
        voteAverage = voteAverage,
        voteCount = voteCount,
        airDate = airDate,
        detailsAtMs = detailsAtMs,
    )
}

/**
 * titleSearchKey is always recomputed from the titles here. detailsRefreshedAtMs is set to the
 * write time on every save, whatever detailsAtMs holds.
 */
internal fun VideoMatch.toEntity(id: Long, now: Long): VideoMatchEntity {
    return VideoMatchEntity(
        videoId = id,
        matchStatus = status.ordinal,
        provider = provider,
        externalId = externalId,
        title = title,
        originalTitle = originalTitle,
        titleSearchKey = titleSearchKeyOf(title, originalTitle),
        overview = overview,
        year = year,
        genres = genres.toGenresColumn(),
        posterPath = posterPath,
        backdropPath = backdropPath,
        stillPath = stillPath,
        posterLocalPath = posterLocalPath,
        backdropLocalPath = backdropLocalPath,
        stillLocalPath = stillLocalPath,
        runtimeMinutes = runtimeMinutes,
        matchScore = matchScore,
        matchedAtMs = matchedAtMs,
        lastAttemptMs = lastAttemptMs,
        lastErrorCode = lastErrorCode,
        detailsRefreshedAtMs = now,
        releaseDate = releaseDate,
        voteAverage = voteAverage,
        voteCount = voteCount,
        airDate = airDate,
        detailsAtMs = detailsAtMs,
    )
}

/**
 * Same ordinal fallback as for videos: an unknown matchStatus reads as Unmatched.
 */
private fun SeriesMatchEntity.toModel(): SeriesMatch =
    SeriesMatch(
        seriesKey = seriesKey,
        status = MatchStatus.entries.getOrElse(matchStatus) { MatchStatus.Unmatched },
        provider = provider,
        externalId = externalId,
        title = title,
        originalTitle = originalTitle,
        overview = overview,
        firstAirYear = firstAirYear,
        genres = genres.toGenresList(),
        posterPath = posterPath,
        backdropPath = backdropPath,
        posterLocalPath = posterLocalPath,
        backdropLocalPath = backdropLocalPath,
        matchScore = matchScore,
        matchedAtMs = matchedAtMs,
        lastAttemptMs = lastAttemptMs,
        lastErrorCode = lastErrorCode,
        firstAirDate = firstAirDate,
        voteAverage = voteAverage,
        voteCount = voteCount,
        seriesStatus = seriesStatus,
        detailsAtMs = detailsAtMs,
    )

/**
 * The search key is derived from the titles, and detailsRefreshedAtMs is stamped with the write
 * time on every save.
 */
private fun SeriesMatch.toEntity(now: Long): SeriesMatchEntity =
    SeriesMatchEntity(
        seriesKey = seriesKey,
        matchStatus = status.ordinal,
        provider = provider,
        externalId = externalId,
        title = title,
        originalTitle = originalTitle,
        titleSearchKey = titleSearchKeyOf(title, originalTitle),
        overview = overview,
        firstAirYear = firstAirYear,
        genres = genres.toGenresColumn(),
        posterPath = posterPath,
        backdropPath = backdropPath,
        posterLocalPath = posterLocalPath,
        backdropLocalPath = backdropLocalPath,
        matchScore = matchScore,
        matchedAtMs = matchedAtMs,
        lastAttemptMs = lastAttemptMs,
        lastErrorCode = lastErrorCode,
        detailsRefreshedAtMs = now,
        firstAirDate = firstAirDate,
        voteAverage = voteAverage,
        voteCount = voteCount,
        seriesStatus = seriesStatus,
        detailsAtMs = detailsAtMs,
    )

private fun SeasonMatchEntity.toModel(): SeasonMatch =
    SeasonMatch(
        seriesKey = seriesKey,
        season = season,
        name = name,
        overview = overview,
        airDate = airDate,
        episodeCount = episodeCount,
        posterPath = posterPath,
        posterLocalPath = posterLocalPath,
    )

/**
 * refreshedAtMs is set to the write time on every save; the model carries no timestamp.
 */
private fun SeasonMatch.toEntity(now: Long): SeasonMatchEntity =
    SeasonMatchEntity(
        seriesKey = seriesKey,
        season = season,
        name = name,
        overview = overview,
        airDate = airDate,
        episodeCount = episodeCount,
        posterPath = posterPath,
        posterLocalPath = posterLocalPath,
        refreshedAtMs = now,
    )

/**
 * Roles are stored by CreditRole ordinal, and an out-of-range value reads as Cast.
 */
private fun MediaCreditEntity.toModel(): MediaCredit =
    MediaCredit(
        role = CreditRole.entries.getOrElse(role) { CreditRole.Cast },
        name = name,
        character = character,
        profilePath = profilePath,
        position = position,
    )
