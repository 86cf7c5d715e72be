/*
 * Turns each emitted album list into the one album whose id matches, and passes it to the wrapped
 * collector.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Album

import kotlinx.coroutines.flow.FlowCollector

class AlbumCollector<T>(
    private val collector: FlowCollector<Album?>,
    private val id: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // No match emits null; with duplicate ids, the first album in list order wins.
        collector.emit((value as List<Album>).firstOrNull { it.id == id })
    }
}
