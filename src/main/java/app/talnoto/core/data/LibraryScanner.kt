package app.talnoto.core.data

import app.talnoto.core.model.ScanState

import kotlinx.coroutines.flow.StateFlow

/** Scans the music library; [state] reports the scan's progress. */
interface LibraryScanner {
    val state: StateFlow<ScanState>

    /**
     * Suspends while scanning; progress is read from state.
     */
    suspend fun scan()
}
