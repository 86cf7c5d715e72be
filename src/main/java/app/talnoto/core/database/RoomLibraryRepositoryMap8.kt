package app.talnoto.core.database

import app.talnoto.core.model.Album
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted list of rows to model objects.
 *
 * Cold: runs only when collected. Dispatcher: none pinned — inherits downstream.
 */
@Suppress("UNCHECKED_CAST")
class RoomLibraryRepositoryMap8(
    private val upstream: Flow<List<AlbumRow>>,
) : Flow<List<Album>> {
    override suspend fun collect(collector: FlowCollector<List<Album>>) {
        // Suspends until upstream completes; each list is mapped and passed downstream before
        // upstream's next emit resumes.
        upstream.collect(RoomLibraryRepositoryMap8Collector(collector))
    }
}
