/*
 * Turns each emitted list into the first video whose id matches, or null when none does, so each
 * upstream list yields exactly one emission.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.VideoItem
import kotlinx.coroutines.flow.FlowCollector

internal class VideoByIdCollector(
    private val downstream: FlowCollector<VideoItem?>,
    private val id: String,
) : FlowCollector<List<VideoItem>> {
    override suspend fun emit(value: List<VideoItem>) {
        downstream.emit(value.firstOrNull { it.id == id })
    }
}
