/*
 * Writes a VideoReconcilePlan inside one Room transaction, so inserts, updates and missing marks
 * commit together or not at all. toEntity turns each CanonicalVideo into a VideoEntity.
 */
package app.talnoto.core.scanner.video

import androidx.room.withTransaction
import app.talnoto.core.database.TalnoToDatabase
import app.talnoto.core.database.VideoEntity

/** Applies a [VideoReconcilePlan] atomically. */
class VideoWriter(private val db: TalnoToDatabase) {
    private val dao = db.videoDao()

    /**
     * nowMs defaults to the current wall-clock time and is the timestamp sent with every
     * markMissing chunk.
     */
    suspend fun apply(plan: VideoReconcilePlan, nowMs: Long = System.currentTimeMillis()) {
        db.withTransaction {
            // An empty list skips the DAO call.
            if (plan.inserts.isNotEmpty()) dao.insertVideos(plan.inserts.map { it.toEntity() })
            // Each entity's id is the matched row id taken from the plan's pair.
            if (plan.updates.isNotEmpty()) dao.updateVideos(plan.updates.map { (id, c) -> c.toEntity(id) })
            // Missing ids go out in chunks of at most 500. For example, 1,200 ids make three calls
            // of 500, 500 and 200, all with the same nowMs.
            for (chunk in plan.missingIds.chunked(500)) dao.markMissing(chunk, nowMs)
        }
    }

    /**
     * Inserts keep the default id 0, and updates pass the matched row id. Every write resets
     * techScanned and clears missingSince.
     */
    private fun CanonicalVideo.toEntity(id: Long = 0L) = VideoEntity(
        id = id,
        mediaStoreId = source.mediaStoreId,
        uri = source.uri,
        fingerprint = fingerprint,
        displayName = source.displayName,
        relativePath = source.relativePath,
        mime = source.mime,
        container = container,
        sizeBytes = source.sizeBytes,
        dateAddedMs = source.dateAddedMs,
        dateModifiedMs = source.dateModifiedMs,
        durationMs = source.durationMs,
        width = source.width,
        height = source.height,
        kind = parsed.kind.toDb(),
        title = parsed.title,
        titleKey = titleKey,
        sortKey = sortKey,
        searchKey = searchKey,
        year = parsed.year,
        seriesTitle = parsed.seriesTitle,
        seriesKey = seriesKey,
        season = parsed.season,
        episode = parsed.episode,
        episodeTitle = parsed.episodeTitle,
        parseConfidence = parsed.confidence,
        techScanned = false,
        missingSince = null,
    )
}
