/*
 * Emits, for each library list, only the episodes of one series, sorted by season, episode, then
 * title.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoKind
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesEpisodesCollector(
    private val collector: FlowCollector<List<VideoItem>>,
    private val seriesKey: String,
) : FlowCollector<List<VideoItem>> {
    override suspend fun emit(value: List<VideoItem>) {
        collector.emit(
            value
                .filter { it.kind == VideoKind.Episode && it.seriesKey == seriesKey }
                .sortedWith(compareBy<VideoItem>({ it.season ?: 0 }, { it.episode ?: 0 }, { it.title })),
        )
    }
}
