/*
 * Maps each library list from an upstream flow to the repository's search results for one query,
 * emitting one result per upstream value in order.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoSearchResults
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SearchFlowMap(
    private val flow: Flow<Any?>,
    private val query: String,
    private val repository: FakeVideoRepository,
) : Flow<VideoSearchResults> {
    override suspend fun collect(collector: FlowCollector<VideoSearchResults>) {
        // Each collect call subscribes to the upstream anew; the collector's unchecked cast needs
        // every value to be a List of VideoItem.
        flow.collect(createSearchCollector(collector, query, repository))
    }
}

/** Collects one library list and emits the repository's video search of it for [query]. */
@Suppress("UNCHECKED_CAST")
internal fun createSearchCollector(
    collector: FlowCollector<VideoSearchResults>,
    query: String,
    repository: FakeVideoRepository,
): FlowCollector<Any?> = FlowCollector { value -> collector.emit(repository.search(value as List<VideoItem>, query)) }
