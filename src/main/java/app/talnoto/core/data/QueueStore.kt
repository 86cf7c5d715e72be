package app.talnoto.core.data

import app.talnoto.core.model.QueueSnapshot

/** Persists the play queue + position. */
interface QueueStore {
    /**
     * Nullable, so callers must handle the case where no snapshot is saved.
     */
    suspend fun load(): QueueSnapshot?

    suspend fun save(snapshot: QueueSnapshot)
}
