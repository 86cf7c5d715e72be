/*
 * Reads video technical metadata in parallel IO jobs, then writes each result to the video DAO in
 * batch order once every job has finished.
 */
package app.talnoto.core.scanner

import app.talnoto.core.database.VideoDao
import app.talnoto.core.database.VideoTechTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun MediaStoreLibraryScanner.enrichVideos(
    scope: CoroutineScope,
    batch: List<VideoTechTarget>,
    dao: VideoDao,
) {
    // Ceiling division again: 7 videos with parallelism 2 give size 4, so chunks of 4 and 3.
    val chunkSize = (batch.size + techParallelism - 1) / techParallelism
    batch.chunked(chunkSize).map { chunk ->
        scope.async(Dispatchers.IO) {
            // An exception from the reader becomes a null info, so updateTech still runs and
            // stores nulls for that video.
            chunk.map { target ->
                target to runCatching { videoTechReader.read(target.uri) }.getOrNull()
            }
        }
    }.awaitAll().flatten().forEach { (target, info) ->
        dao.updateTech(
            target.id,
            info?.videoMime,
            info?.audioMime,
            info?.audioChannels,
            info?.hdrFormat,
            info?.width,
            info?.height,
        )
    }
}
