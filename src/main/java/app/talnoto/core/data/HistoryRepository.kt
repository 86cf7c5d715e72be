package app.talnoto.core.data

/**
 * Records listening sessions into local history.
 */
interface HistoryRepository {
    /**
     * Suspends and takes one session per call.
     */
    suspend fun record(session: PlaySession)
}
