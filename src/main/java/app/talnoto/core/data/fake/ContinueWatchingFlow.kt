package app.talnoto.core.data.fake

import app.talnoto.core.model.VideoItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each upstream list through [ContinueWatchingCollector], which keeps items with a resume point and sorts them.
 */
internal class ContinueWatchingFlow(
    private val upstream: Flow<List<VideoItem>>,
) : Flow<List<VideoItem>> {
    /**
     * Each collect call wraps the given collector in a new ContinueWatchingCollector, so separate
     * collectors share no state.
     */
    override suspend fun collect(collector: FlowCollector<List<VideoItem>>) {
        upstream.collect(ContinueWatchingCollector(collector))
    }
}
