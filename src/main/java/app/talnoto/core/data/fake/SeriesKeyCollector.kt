/*
 * Emits, for each library list, the first series from the repository's seriesOf whose key equals
 * seriesKey, or null.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Series
import app.talnoto.core.model.VideoItem
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesKeyCollector(
    private val collector: FlowCollector<Series?>,
    private val repository: FakeVideoRepository,
    private val seriesKey: String,
) : FlowCollector<List<VideoItem>> {
    override suspend fun emit(value: List<VideoItem>) {
        // Null is emitted rather than skipped, so every upstream list yields exactly one value
        // downstream.
        collector.emit(repository.seriesOf(value).firstOrNull { it.key == seriesKey })
    }
}
