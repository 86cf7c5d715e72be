/*
 * Orders each emitted list with RecentlyAddedComparator and forwards at most its first 20 items
 * downstream.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.VideoItem
import kotlinx.coroutines.flow.FlowCollector

internal class RecentlyAddedCollector(
    private val downstream: FlowCollector<List<VideoItem>>,
) : FlowCollector<List<VideoItem>> {
    override suspend fun emit(value: List<VideoItem>) {
        val sorted =
            value
                .sortedWith(RecentlyAddedComparator())
                .take(20)

        downstream.emit(sorted)
    }
}
