/*
 * Wraps a flow of album match maps so that each map becomes the match for a single album id, with
 * the per-value lookup delegated to AlbumMatchMapCollector.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.music.AlbumMatch

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class AlbumMatchMapFlow(
    private val flow: Flow<Map<String, AlbumMatch>>,
    private val albumId: String,
) : Flow<AlbumMatch?> {
    override suspend fun collect(collector: FlowCollector<AlbumMatch?>) =
        flow.collect(AlbumMatchMapCollector(collector, albumId))
}
