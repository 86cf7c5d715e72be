package app.talnoto.core.data.cloud

/** Persists at most one active cloud connection. */
interface CloudConnectionStore {
    /**
     * Returns null when no connection is stored.
     */
    fun load(): CloudConnection?

    /** Saving null clears the stored connection. */
    fun save(connection: CloudConnection?)
}
