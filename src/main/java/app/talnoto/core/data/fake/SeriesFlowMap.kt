/*
 * Turns a library-list flow into a flow of one series: each upstream list goes to
 * SeriesKeyCollector, which emits the matching Series or null when none matches.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Series
import app.talnoto.core.model.VideoItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesFlowMap(
    private val flow: Flow<List<VideoItem>>,
    private val repository: FakeVideoRepository,
    private val seriesKey: String,
) : Flow<Series?> {
    override suspend fun collect(collector: FlowCollector<Series?>) {
        flow.collect(SeriesKeyCollector(collector, repository, seriesKey))
    }
}
