/*
 * Wraps a playlist collector so that each value it receives is converted to a playlist list and
 * forwarded downstream.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Playlist

import kotlinx.coroutines.flow.FlowCollector

class PlaylistCollector<T>(private val downstream: FlowCollector<List<Playlist>>) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        downstream.emit(playlistsOf(value as Map<String, Pair<String, List<*>>>))
    }
}

/**
 * Each map entry becomes one Playlist built from its key, the pair's string and its list's size,
 * in map iteration order.
 */
internal fun playlistsOf(map: Map<String, Pair<String, List<*>>>): List<Playlist> =
    map.map { (id, data) -> Playlist(id, data.first, data.second.size) }
