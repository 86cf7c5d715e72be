/*
 * Emits the size of each list the upstream produces, one Int per emission.
 */
package app.talnoto.core.data.fake

import kotlinx.coroutines.flow.Flow

class ListSizeFlow(private val upstream: Flow<List<*>>) : Flow<Int> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Int>) {
        upstream.collect { collector.emit(it.size) }
    }
}
