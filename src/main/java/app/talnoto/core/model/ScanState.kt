package app.talnoto.core.model

/** Stato dello scan libreria. */
sealed interface ScanState {
    data object Idle : ScanState
    data object NeedsPermission : ScanState
    /**
     * Counts are kept as given; nothing checks processed against total.
     */
    data class Scanning(val processed: Int, val total: Int) : ScanState
    data class Completed(val summary: ScanSummary) : ScanState

    /** Scan andato in errore, con il motivo. */
    data class Failed(val reason: String) : ScanState
}
