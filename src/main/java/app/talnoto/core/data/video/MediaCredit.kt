package app.talnoto.core.data.video

/**
 * Строка списка участников; [position] - порядок в списке.
 */
data class MediaCredit(
    val role: CreditRole,
    val name: String,
    val character: String? = null,
    val profilePath: String? = null,
    val position: Int = 0,
)
