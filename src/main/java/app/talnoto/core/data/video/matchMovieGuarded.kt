package app.talnoto.core.data.video

import app.talnoto.core.model.VideoItem

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Matches one movie and fetches its artwork under the shared [semaphore], so the movie-matching
 * pass never runs more than the permit count concurrently. The permit is released even if matching
 * throws.
 */
internal suspend fun matchMovieGuarded(
    semaphore: Semaphore,
    orchestrator: VideoMatchOrchestrator,
    item: VideoItem,
) {
    semaphore.withPermit {
        orchestrator.matcher.matchMovie(item)
        orchestrator.fetchMovieArtwork(item.id)
    }
}
