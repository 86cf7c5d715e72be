package app.talnoto.core.data.fake

import app.talnoto.core.model.VideoItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each upstream list to the first item with the given [id], or null. */
internal class VideoByIdFlow(
    private val upstream: Flow<List<VideoItem>>,
    private val id: String,
) : Flow<VideoItem?> {
    /**
     * Emits once per upstream list, including null when nothing matches, so a missing item is
     * still reported.
     */
    override suspend fun collect(collector: FlowCollector<VideoItem?>) {
        upstream.collect(VideoByIdCollector(collector, id))
    }
}
