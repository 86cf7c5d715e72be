package app.talnoto.core.scanner

/** Piano di riconciliazione della libreria. */
data class ReconcilePlan(
    /** Tracce nuove da inserire. */
    val inserts: List<CanonicalTrack>,
    /** Tracce modificate, ciascuna con il proprio id. */
    val updates: List<Pair<Long, CanonicalTrack>>,
    /** Numero di tracce invariate. */
    val unchanged: Int,
    /** Id delle tracce mancanti. */
    val missingIds: List<Long>,
    /** Numero di tracce mancanti tornate disponibili. */
    val restoredCount: Int,
    /** true se la safety guard è scattata. */
    val guardTriggered: Boolean,
)
