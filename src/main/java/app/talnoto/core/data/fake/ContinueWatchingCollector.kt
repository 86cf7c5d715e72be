/*
 * Narrows each emitted video list to items with a positive resume point, orders them with
 * ContinueWatchingComparator and passes the new list to the wrapped collector, even when it is
 * empty.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.video.VideoProgressRules
import app.talnoto.core.model.VideoItem
import kotlinx.coroutines.flow.FlowCollector

internal class ContinueWatchingCollector(
    private val downstream: FlowCollector<List<VideoItem>>,
) : FlowCollector<List<VideoItem>> {
    override suspend fun emit(value: List<VideoItem>) {
        val filtered =
            value
                .filter {
                    // A resume position of 0 or below drops the item from the list.
                    VideoProgressRules.effectiveResume(
                        userData = it.userData,
                        currentDurationMs = it.durationMs,
                    ) > 0L
                }.sortedWith(ContinueWatchingComparator())

        downstream.emit(filtered)
    }
}
