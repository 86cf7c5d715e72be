package app.talnoto.core.database

import app.talnoto.core.model.Playlist
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted `List<PlaylistRow>` → `List<Playlist>` and forwards it downstream.
 */
public class PlaylistRowsMappingCollector(
    private val downstream: FlowCollector<List<Playlist>>,
) : FlowCollector<List<PlaylistRow>> {
    /**
     * The whole batch is mapped before emitting, so downstream never receives a partial list.
     */
    override suspend fun emit(value: List<PlaylistRow>) {
        downstream.emit(value.map { it.toPlaylist() })
    }
}
