/*
 * Forwards only the entry for one album id from each emitted match map, and emits null when that
 * id is absent.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.music.AlbumMatch

import kotlinx.coroutines.flow.FlowCollector

internal class AlbumMatchMapCollector(
    private val collector: FlowCollector<AlbumMatch?>,
    private val albumId: String,
) : FlowCollector<Map<String, AlbumMatch>> {
    override suspend fun emit(value: Map<String, AlbumMatch>) = collector.emit(value[albumId])
}
