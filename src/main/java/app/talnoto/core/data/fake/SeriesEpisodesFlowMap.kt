/*
 * Wraps a library-list flow so each collect subscribes upstream and emits, per list, the episodes
 * of seriesKey as sorted by SeriesEpisodesCollector.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.VideoItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesEpisodesFlowMap(
    private val flow: Flow<List<VideoItem>>,
    private val seriesKey: String,
) : Flow<List<VideoItem>> {
    override suspend fun collect(collector: FlowCollector<List<VideoItem>>) {
        flow.collect(SeriesEpisodesCollector(collector, seriesKey))
    }
}
