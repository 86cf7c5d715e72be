package app.talnoto.core.data.fake

import app.talnoto.core.model.Track

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Emits the track with [id] from each library list, or null when it is not present. */
private class TrackMapFlow(private val flow: Flow<List<Track>>, private val id: String) : Flow<Track?> {
    /**
     * Each upstream list yields exactly one downstream value, null when no track matches.
     */
    override suspend fun collect(collector: FlowCollector<Track?>) = flow.collect(TrackMapCollector(collector, id))
}
