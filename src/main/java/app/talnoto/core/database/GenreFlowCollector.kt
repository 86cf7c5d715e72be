/*
 * Maps each emitted list of genre rows to Genre models, one per row, in order, and forwards it.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Genre
import kotlinx.coroutines.flow.FlowCollector

internal class GenreFlowCollector(
    private val collector: FlowCollector<List<Genre>>,
) : FlowCollector<List<GenreRow>> {
    override suspend fun emit(value: List<GenreRow>) {
        // An empty row list still emits an empty list downstream.
        collector.emit(value.map { row -> Genre(row.name, row.trackCount, row.albumCount) })
    }
}
