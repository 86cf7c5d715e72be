package app.talnoto.core.scanner.video

/**
 * Differenza tra il catalogo esistente e lo stato appena scansionato.
 *
 * - [inserts]: file nuovi -> insert.
 * - [updates]: file già noti cambiati -> update (id, canonical).
 * - [unchanged]: numero di file senza cambiamenti.
 * - [missingIds]: righe non più viste nella scan.
 * - [restoredCount]: righe ricomparse -> ripristinate.
 * - [guardTriggered]: true se la riconciliazione distruttiva è stata bloccata.
 */
data class VideoReconcilePlan(
    val inserts: List<CanonicalVideo>,
    val updates: List<Pair<Long, CanonicalVideo>>,
    val unchanged: Int,
    val missingIds: List<Long>,
    val restoredCount: Int,
    val guardTriggered: Boolean,
)
