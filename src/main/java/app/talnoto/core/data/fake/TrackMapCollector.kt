/*
 * For each emitted track list, forwards the first track whose id equals the given id, or null when
 * none does.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track

import kotlinx.coroutines.flow.FlowCollector

internal class TrackMapCollector(
    private val collector: FlowCollector<Track?>,
    private val id: String,
) : FlowCollector<List<Track>> {
    override suspend fun emit(value: List<Track>) = collector.emit(value.firstOrNull { it.id == id })
}
