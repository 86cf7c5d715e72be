package app.talnoto.core.data.video

import app.talnoto.core.model.VideoItem

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Matches one episode and fetches its artwork under the shared [semaphore], so the episode-matching
 * pass never runs more than the permit count concurrently. The permit is released even if matching
 * throws.
 */
internal suspend fun matchEpisodeGuarded(
    semaphore: Semaphore,
    orchestrator: VideoMatchOrchestrator,
    item: VideoItem,
    season: Int,
    number: Int,
    externalId: ExternalId,
) {
    semaphore.withPermit {
        orchestrator.matcher.matchEpisode(item.id, season, number, externalId)
        orchestrator.fetchEpisodeArtwork(item.id)
    }
}
