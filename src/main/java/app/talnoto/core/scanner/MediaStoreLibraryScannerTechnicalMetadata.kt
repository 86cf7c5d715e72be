/*
 * Reads audio technical metadata for tracks in parallel IO jobs, then writes every result to the
 * DAO in batch order after all jobs finish; a failed read stores nulls.
 */
package app.talnoto.core.scanner

import app.talnoto.core.database.LibraryDao
import app.talnoto.core.database.TechTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun MediaStoreLibraryScanner.enrichTracks(
    scope: CoroutineScope,
    batch: List<TechTarget>,
    dao: LibraryDao,
) {
    // Ceiling division yields at most techParallelism chunks: 10 targets with parallelism 4 give
    // size 3, so chunks 3, 3, 3, 1; the batch must be non-empty, since chunked rejects size 0.
    val chunkSize = (batch.size + techParallelism - 1) / techParallelism
    batch.chunked(chunkSize).map { chunk ->
        scope.async(Dispatchers.IO) {
            chunk.map { target ->
                target to runCatching { techReader.read(target.uri, target.mime) }.getOrNull()
            }
        }
    }.awaitAll().flatten().forEach { (target, info) ->
        dao.updateTech(
            target.id,
            info?.codec,
            info?.bitrateKbps,
            info?.sampleRateHz,
            info?.bitDepth,
            info?.channels,
        )
        // Track and album years are written only when the reader reported a year.
        info?.year?.let {
            dao.fillTrackYear(target.id, it)
            dao.fillAlbumYear(target.id, it)
        }
    }
}
