package app.talnoto.core.data.fake

import app.talnoto.core.model.VideoItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Sorts each upstream list in descending order and caps it at 20 items. */
internal class RecentlyAddedFlow(
    private val upstream: Flow<List<VideoItem>>,
) : Flow<List<VideoItem>> {
    override suspend fun collect(collector: FlowCollector<List<VideoItem>>) {
        // Each collect call gets its own RecentlyAddedCollector, so collectors share no state.
        upstream.collect(RecentlyAddedCollector(collector))
    }
}
