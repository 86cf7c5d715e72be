package app.talnoto.core.playback

/**
 * Perché un brano è terminato.
 */
enum class EndReason {
    /** Fine naturale del brano. */
    Natural,

    /** L'utente ha skippato avanti. */
    UserSkip,

    /** Riproduzione fermata. */
    Stopped,
}
