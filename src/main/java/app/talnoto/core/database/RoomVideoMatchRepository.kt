package app.talnoto.core.database

import androidx.room.withTransaction
import app.talnoto.core.common.Clock
import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.data.video.SeasonMatch
import app.talnoto.core.data.video.SeriesMatch
import app.talnoto.core.data.video.VideoMatch
import app.talnoto.core.data.video.VideoMatchRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class RoomVideoMatchRepository(
    private val db: TalnoToDatabase,
    private val clock: Clock,
) : VideoMatchRepository {

    private val videoDao get() = db.videoMatchDao()
    private val seriesDao get() = db.seriesMatchDao()

    override fun videoMatch(videoId: String): Flow<VideoMatch?> {
        // Video rows are keyed by Long, so a non-numeric id yields a flow that emits a single
        // null.
        val id = videoId.toLongOrNull() ?: return flowOf(null)
        return videoDao.observe(id).map { it?.toModel() }
    }

    override fun seriesMatch(seriesKey: String): Flow<SeriesMatch?> =
        seriesDao.observe(seriesKey).map { it?.toModel() }

    override suspend fun videoMatchOnce(videoId: String): VideoMatch? {
        val id = videoId.toLongOrNull() ?: return null
        return videoDao.get(id)?.toModel()
    }

    override suspend fun seriesMatchOnce(seriesKey: String): SeriesMatch? =
        seriesDao.get(seriesKey)?.toModel()

    override suspend fun videosWithoutMatch(candidateIds: List<String>): List<String> {
        val ids = candidateIds.mapNotNull { it.toLongOrNull() }
        // A set makes each membership check below constant time.
        val known = videoDao.existingIds(ids).toSet()
        // Ids that are not numeric are left out of the result.
        return candidateIds.filter {
            val id = it.toLongOrNull()
            id != null && id !in known
        }
    }

    override suspend fun seriesWithoutMatch(candidateKeys: List<String>): List<String> {
        val known = seriesDao.existingKeys(candidateKeys).toSet()
        return candidateKeys.filter { it !in known }
    }

    override suspend fun upsertVideoMatch(match: VideoMatch) {
        // A non-numeric videoId makes this a silent no-op.
        val id = match.videoId.toLongOrNull() ?: return
        videoDao.upsert(match.toEntity(id, clock.nowMs()))
    }

    override suspend fun upsertSeriesMatch(match: SeriesMatch) {
        seriesDao.upsert(match.toEntity(clock.nowMs()))
    }

    override suspend fun clearVideoMatch(videoId: String) {
        videoId.toLongOrNull()?.let { videoDao.clear(it) }
        // Credits are keyed by the id string as given, so they are cleared even when the id is not
        // numeric and no video row was touched.
        db.mediaCreditDao().clear(0, videoId)
    }

    override suspend fun clearSeriesMatch(seriesKey: String) {
        seriesDao.clear(seriesKey)
        // Clearing a series also removes its season matches and its owner-type-1 credits.
        db.seasonMatchDao().clear(seriesKey)
        db.mediaCreditDao().clear(1, seriesKey)
    }

    /**
     * Long keys are turned back into the String ids callers use.
     */
    override suspend fun videosNeedingDetails(): List<String> =
        videoDao.needingDetails().map { it.toString() }

    override suspend fun seriesNeedingDetails(): List<String> =
        seriesDao.needingDetails()

    override fun seasonMatches(seriesKey: String): Flow<List<SeasonMatch>> =
        db.seasonMatchDao().observe(seriesKey).map { rows -> rows.map { it.toModel() } }

    override suspend fun upsertSeasonMatch(match: SeasonMatch) {
        db.seasonMatchDao().upsert(match.toEntity(clock.nowMs()))
    }

    // Owner type 0 marks video credits, 1 marks series credits.
    override fun videoCredits(videoId: String): Flow<List<MediaCredit>> =
        db.mediaCreditDao().observe(0, videoId).map { rows -> rows.map { it.toModel() } }

    override fun seriesCredits(seriesKey: String): Flow<List<MediaCredit>> =
        db.mediaCreditDao().observe(1, seriesKey).map { rows -> rows.map { it.toModel() } }

    override suspend fun replaceVideoCredits(videoId: String, credits: List<MediaCredit>) =
        replaceCredits(0, videoId, credits)

    override suspend fun replaceSeriesCredits(seriesKey: String, credits: List<MediaCredit>) =
        replaceCredits(1, seriesKey, credits)

    /** Replaces the owner's credits within one transaction. */
    private suspend fun replaceCredits(ownerType: Int, ownerKey: String, credits: List<MediaCredit>) {
        val dao = db.mediaCreditDao()
        // Clearing and inserting share one transaction, so observers never see the owner without
        // credits in between. If the insert fails, the clear is rolled back too.
        db.withTransaction {
            dao.clear(ownerType, ownerKey)
            // A nonzero credit.position is kept; 0 falls back to the list index. For example,
            // positions 0, 0, 5 are stored as 0, 1, 5.
            dao.insertAll(
                credits.mapIndexed { index, credit ->
                    MediaCreditEntity(
                        ownerType = ownerType,
                        ownerKey = ownerKey,
                        role = credit.role.ordinal,
                        name = credit.name,
                        detail = credit.character,
                        profilePath = credit.profilePath,
                        position = if (credit.position != 0) credit.position else index,
                    )
                },
            )
        }
    }
}
