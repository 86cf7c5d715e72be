/*
 * Turns each received list into its size and emits that count to the wrapped collector.
 */
package app.talnoto.core.data.fake

import kotlinx.coroutines.flow.FlowCollector

internal class ListSizeCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<List<*>> {
    override suspend fun emit(value: List<*>) {
        collector.emit(value.size)
    }
}
