package app.talnoto.core.model

/** Stato della coda di riproduzione. */
data class QueueSnapshot(
    val trackIds: List<String>,
    val currentIndex: Int,
    val positionMs: Long,
    val shuffle: Boolean,
    val repeat: RepeatMode,
)
