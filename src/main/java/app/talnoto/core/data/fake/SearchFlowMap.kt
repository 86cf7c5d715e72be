package app.talnoto.core.data.fake

import app.talnoto.core.model.VideoSearchResults
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every collect re-collects the upstream flow; query and repository stay fixed for this instance's
 * lifetime.
 */
internal class SearchFlowMap(
    private val flow: Flow<Any?>,
    private val query: String,
    private val repository: FakeVideoRepository,
) : Flow<VideoSearchResults> {
    override suspend fun collect(collector: FlowCollector<VideoSearchResults>) {
        flow.collect(createSearchCollector(collector, query, repository))
    }
}
