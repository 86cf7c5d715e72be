/*
 * Stores and reads album match records through the album match DAO, converting between the stored
 * entity and the AlbumMatch model. Reads pass each entity through toModel, and writes pass the
 * model through toEntity, which stamps the current clock time. Credits and tracklists are packed
 * into single strings, one record per line with U+241F between fields, and lines that don't parse
 * are dropped when unpacked. Match status is saved as its enum ordinal.
 */
package app.talnoto.core.database

import app.talnoto.core.common.Clock
import app.talnoto.core.data.music.AlbumCredit
import app.talnoto.core.data.music.AlbumMatch
import app.talnoto.core.data.music.MusicMatchRepository
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.ReferenceTrack
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Room implementation of [MusicMatchRepository].
 */
class RoomMusicMatchRepository(
    private val db: TalnoToDatabase,
    private val clock: Clock,
) : MusicMatchRepository {
    /**
     * A getter, so the DAO is requested from the database on every access rather than held.
     */
    private val dao get() = db.albumMatchDao()

    override fun albumMatch(albumId: String): Flow<AlbumMatch?> =
        dao.observe(albumId).map { it?.toModel() }

    override suspend fun albumMatchOnce(albumId: String): AlbumMatch? =
        dao.get(albumId)?.toModel()

    /**
     * Keeps input order and duplicates: for candidates [a, b, a] with only b stored, the result is
     * [a, a].
     */
    override suspend fun albumsWithoutMatch(candidateIds: List<String>): List<String> {
        val known = dao.existingIds(candidateIds).toSet()
        return candidateIds.filterNot { it in known }
    }

    override suspend fun albumsToRetry(attemptedBeforeMs: Long): List<String> =
        dao.toRetry(attemptedBeforeMs)

    override suspend fun albumsNeedingDetails(): List<String> =
        dao.needingDetails()

    override suspend fun upsertAlbumMatch(match: AlbumMatch) {
        // updatedAtMs is always set from the clock on write, not taken from the model.
        dao.upsert(match.toEntity(now = clock.nowMs()))
    }

    override suspend fun clearAlbumMatch(albumId: String) {
        dao.clear(albumId)
    }
}

/**
 * A stored status ordinal outside the range of MatchStatus.entries, such as a negative value, maps
 * to Unmatched instead of throwing.
 */
private fun AlbumMatchEntity.toModel(): AlbumMatch = AlbumMatch(
    albumId = albumId,
    status = MatchStatus.entries.getOrElse(matchStatus) { MatchStatus.Unmatched },
    provider = provider,
    releaseMbid = releaseMbid,
    releaseGroupMbid = releaseGroupMbid,
    title = title,
    artist = artist,
    date = date,
    coverArtUrl = coverArtUrl,
    coverArtLocalPath = coverArtLocalPath,
    matchScore = matchScore,
    matchedAtMs = matchedAtMs,
    lastAttemptMs = lastAttemptMs,
    lastErrorCode = lastErrorCode,
    label = label,
    catalogNumber = catalogNumber,
    country = country,
    releaseType = releaseType,
    barcode = barcode,
    mediaFormat = mediaFormat,
    discCount = discCount,
    credits = credits.decodeCredits(),
    tracklist = tracklist.decodeTracklist(),
    detailsAtMs = detailsAtMs,
)

// U+241F separates fields within a record; records are separated by newlines.
private const val CREDIT_SEP = "\u241f"

/**
 * An empty list is stored as null, which decodeCredits turns back into an empty list. Newlines
 * inside a role or name become spaces so each credit stays on one line.
 */
internal fun List<AlbumCredit>.encodeCredits(): String? =
    if (isEmpty()) null else joinToString("\n") { "${it.role.replace('\n', ' ')}$CREDIT_SEP${it.name.replace('\n', ' ')}" }

internal fun String?.decodeCredits(): List<AlbumCredit> =
    this?.lineSequence()?.mapNotNull { line ->
        val i = line.indexOf(CREDIT_SEP)
        // Skips a line with no separator (i is -1), an empty role (i is 0) or an empty name
        // (separator last).
        if (i <= 0 || i == line.length - 1) null
        else AlbumCredit(line.substring(0, i), line.substring(i + 1))
    }?.toList().orEmpty()

internal fun List<ReferenceTrack>.encodeTracklist(): String? =
    if (isEmpty()) null
    else joinToString("\n") { "${it.disc}$CREDIT_SEP${it.position}$CREDIT_SEP${it.title.replace('\n', ' ')}" }

internal fun String?.decodeTracklist(): List<ReferenceTrack> =
    this?.lineSequence()?.mapNotNull { line ->
        val parts = line.split(CREDIT_SEP, limit = 3)
        // A line is kept only if it has three fields, a numeric disc and position, and a non-empty
        // title.
        if (parts.size < 3) return@mapNotNull null
        val disc = parts[0].toIntOrNull() ?: return@mapNotNull null
        val position = parts[1].toIntOrNull() ?: return@mapNotNull null
        if (parts[2].isEmpty()) return@mapNotNull null
        ReferenceTrack(disc, position, parts[2])
    }?.toList().orEmpty()

/**
 * Because status is saved as its ordinal, reordering the MatchStatus entries changes how existing
 * rows decode.
 */
private fun AlbumMatch.toEntity(now: Long): AlbumMatchEntity = AlbumMatchEntity(
    albumId = albumId,
    matchStatus = status.ordinal,
    provider = provider,
    releaseMbid = releaseMbid,
    releaseGroupMbid = releaseGroupMbid,
    title = title,
    artist = artist,
    date = date,
    coverArtUrl = coverArtUrl,
    coverArtLocalPath = coverArtLocalPath,
    matchScore = matchScore,
    matchedAtMs = matchedAtMs,
    lastAttemptMs = lastAttemptMs,
    lastErrorCode = lastErrorCode,
    updatedAtMs = now,
    label = label,
    catalogNumber = catalogNumber,
    country = country,
    releaseType = releaseType,
    barcode = barcode,
    mediaFormat = mediaFormat,
    discCount = discCount,
    credits = credits.encodeCredits(),
    tracklist = tracklist.encodeTracklist(),
    detailsAtMs = detailsAtMs,
)
