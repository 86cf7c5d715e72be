/*
 * Stores and reads match records for videos, series, seasons and credits in Room, converting
 * between the string ids of the domain models and the stored entity rows. Video ids are parsed to
 * Long: a non-numeric id reads as absent and makes writes to the video row do nothing, while
 * series keys are used as given. Reads are offered both as Flows and as one-shot suspend calls,
 * and every write stamps updatedAtMs from the injected clock and recomputes the title search key.
 * Credits are addressed by an owner type plus owner key and are replaced wholesale inside one
 * transaction. The converters at the end map status and credit role to and from enum ordinals.
 */
package app.talnoto.core.database

import androidx.room.withTransaction
import app.talnoto.core.common.Clock
import app.talnoto.core.common.TextKeys
import app.talnoto.core.data.video.CreditRole
import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.data.video.SeasonMatch
import app.talnoto.core.data.video.SeriesMatch
import app.talnoto.core.data.video.VideoMatch
import app.talnoto.core.data.video.VideoMatchRepository
import app.talnoto.core.model.MatchStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * All DAO access goes through db, and clock is read only when an entity is built for writing.
 */
class RoomVideoMatchRepository(
    private val db: TalnoToDatabase,
    private val clock: Clock,
) : VideoMatchRepository {

    /**
     * A getter rather than a stored value, so the DAO is fetched from db on every use.
     */
    private val videoDao get() = db.videoMatchDao()
    private val seriesDao get() = db.seriesMatchDao()

    override fun videoMatch(videoId: String): Flow<VideoMatch?> {
        // A non-numeric id returns a flow that emits a single null and completes, without touching
        // the database.
        val id = videoId.toLongOrNull() ?: return flowOf(null)
        return videoDao.observe(id).map { it?.toModel() }
    }

    /**
     * Series keys are passed to the DAO unchanged, so any string, including a numeric one, is a
     * valid key.
     */
    override fun seriesMatch(seriesKey: String): Flow<SeriesMatch?> =
        seriesDao.observe(seriesKey).map { it?.toModel() }

    override suspend fun videoMatchOnce(videoId: String): VideoMatch? {
        // Same parsing rule as videoMatch: a non-numeric id yields null without a query.
        val id = videoId.toLongOrNull() ?: return null
        return videoDao.get(id)?.toModel()
    }

    override suspend fun seriesMatchOnce(seriesKey: String): SeriesMatch? =
        seriesDao.get(seriesKey)?.toModel()

    override suspend fun videosWithoutMatch(candidateIds: List<String>): List<String> {
        // Only parsable ids reach the DAO query.
        val ids = candidateIds.mapNotNull { it.toLongOrNull() }
        val known = videoDao.existingIds(ids).toSet()
        // Ids that are not numeric are left out of the result.
        return candidateIds.filter {
            val id = it.toLongOrNull()
            id != null && id !in known
        }
    }

    override suspend fun seriesWithoutMatch(candidateKeys: List<String>): List<String> {
        val known = seriesDao.existingKeys(candidateKeys).toSet()
        // Keys come back in input order, and duplicates are kept.
        return candidateKeys.filter { it !in known }
    }

    override suspend fun upsertVideoMatch(match: VideoMatch) {
        // A non-numeric videoId makes this return without writing anything.
        val id = match.videoId.toLongOrNull() ?: return
        videoDao.upsert(match.toEntity(id, clock.nowMs()))
    }

    override suspend fun upsertSeriesMatch(match: SeriesMatch) {
        seriesDao.upsert(match.toEntity(clock.nowMs()))
    }

    override suspend fun clearVideoMatch(videoId: String) {
        // The video row is deleted only for a numeric id, but the credits below are cleared by the
        // raw string either way.
        videoId.toLongOrNull()?.let { videoDao.clear(it) }
        db.mediaCreditDao().clear(OWNER_VIDEO, videoId)
    }

    override suspend fun clearSeriesMatch(seriesKey: String) {
        // Removes the series row, all of its season rows and its credits.
        seriesDao.clear(seriesKey)
        db.seasonMatchDao().clear(seriesKey)
        db.mediaCreditDao().clear(OWNER_SERIES, seriesKey)
    }

    override suspend fun videosNeedingDetails(): List<String> =
        videoDao.needingDetails().map { it.toString() }

    override suspend fun seriesNeedingDetails(): List<String> =
        seriesDao.needingDetails()

    override fun seasonMatches(seriesKey: String): Flow<List<SeasonMatch>> =
        db.seasonMatchDao().observe(seriesKey).map { rows -> rows.map { it.toModel() } }

    override suspend fun upsertSeasonMatch(match: SeasonMatch) {
        // The write time from the clock becomes the row's updatedAtMs.
        db.seasonMatchDao().upsert(match.toEntity(clock.nowMs()))
    }

    // Owner type 0 marks video credits, 1 marks series credits.
    override fun videoCredits(videoId: String): Flow<List<MediaCredit>> =
        db.mediaCreditDao().observe(OWNER_VIDEO, videoId).map { rows -> rows.map { it.toModel() } }

    /**
     * Uses the same owner type as clearSeriesMatch and replaceSeriesCredits, so all three address
     * the same rows.
     */
    override fun seriesCredits(seriesKey: String): Flow<List<MediaCredit>> =
        db.mediaCreditDao().observe(OWNER_SERIES, seriesKey).map { rows -> rows.map { it.toModel() } }

    /**
     * An empty credits list leaves the video with no credits.
     */
    override suspend fun replaceVideoCredits(videoId: String, credits: List<MediaCredit>) =
        replaceCredits(OWNER_VIDEO, videoId, credits)

    override suspend fun replaceSeriesCredits(seriesKey: String, credits: List<MediaCredit>) =
        replaceCredits(OWNER_SERIES, seriesKey, credits)

    /** Replaces the owner's credits within one transaction. */
    private suspend fun replaceCredits(ownerType: Int, ownerKey: String, credits: List<MediaCredit>) {
        val dao = db.mediaCreditDao()
        // The delete and the insert commit together, so if insertAll fails the delete is rolled
        // back and the previous credits remain.
        db.withTransaction {
            dao.clear(ownerType, ownerKey)
            // Role is stored as its ordinal, and a nonzero position is kept while zero falls back
            // to the list index: positions [0, 0, 5] are stored as [0, 1, 5].
            dao.insertAll(
                credits.mapIndexed { index, credit ->
                    MediaCreditEntity(
                        ownerType = ownerType,
                        ownerKey = ownerKey,
                        role = credit.role.ordinal,
                        name = credit.name,
                        character = credit.character,
                        profilePath = credit.profilePath,
                        position = if (credit.position != 0) credit.position else index,
                    )
                },
            )
        }
    }
}

// --------------------------------------------------------------------------------------------
// Converters
// --------------------------------------------------------------------------------------------

// Symbol used to delimit items in the stored `genres` column.
private const val GENRES_SEPARATOR = "\u241F"

/**
 * Credit rows of both owners share one table, and only these values tell a video's credits from a
 * series' credits.
 */
private const val OWNER_VIDEO = 0
private const val OWNER_SERIES = 1

/**
 * An empty list is stored as null rather than an empty string, and toGenresList reads both null
 * and empty text back as an empty list.
 */
fun List<String>.toGenresColumn(): String? =
    if (isEmpty()) null else joinToString(GENRES_SEPARATOR)

/**
 * Blank pieces are dropped, so a stored list holding only " " reads back as empty, and a genre
 * that itself contains the separator comes back split in two.
 */
fun String?.toGenresList(): List<String> =
    this?.split(GENRES_SEPARATOR)?.filter { it.isNotBlank() } ?: emptyList()

// Normalized key of the media's own titles (localized + original, former first).
// Kept out of [VideoMatch].
private fun titleSearchKeyOf(title: String?, originalTitle: String?): String? {
    // With only one title present there is no space: title "Amélie" with originalTitle null gives
    // "Amélie" before normalizing; with both null the joined text is empty.
    val joined = listOfNotNull(title, originalTitle).joinToString(" ")
    val key = TextKeys.normalize(joined)
    // A blank normalized result is stored as null rather than as empty text.
    return key.ifBlank { null }
}

/**
 * Stored status ordinals map back by MatchStatus position, and an ordinal past the end reads as
 * Unmatched. Reordering or removing entries changes what existing rows mean. titleSearchKey and
 * updatedAtMs are not carried into the model.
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
 * titleSearchKey is always recomputed from the titles here. updatedAtMs is set to the write time
 * on every save, whatever detailsAtMs holds.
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
        updatedAtMs = now,
        releaseDate = releaseDate,
        voteAverage = voteAverage,
        voteCount = voteCount,
        airDate = airDate,
        detailsAtMs = detailsAtMs,
    )
}

/**
 * A status ordinal past the end of MatchStatus reads as Unmatched, as for videos, and
 * titleSearchKey and updatedAtMs are not carried into the model.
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
 * The search key is derived from the titles, and updatedAtMs is stamped with the write time on
 * every save.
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
        updatedAtMs = now,
        firstAirDate = firstAirDate,
        voteAverage = voteAverage,
        voteCount = voteCount,
        seriesStatus = seriesStatus,
        detailsAtMs = detailsAtMs,
    )

/**
 * The stored updatedAtMs is dropped, so reading and writing back a season only refreshes that
 * timestamp.
 */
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
 * updatedAtMs is set to the write time on every save; the model carries no timestamp.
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
        updatedAtMs = now,
    )

/**
 * A role ordinal past the end of CreditRole reads as Cast, and position is returned as stored, so
 * credits saved with position 0 come back with their list index.
 */
private fun MediaCreditEntity.toModel(): MediaCredit =
    MediaCredit(
        role = CreditRole.entries.getOrElse(role) { CreditRole.Cast },
        name = name,
        character = character,
        profilePath = profilePath,
        position = position,
    )
