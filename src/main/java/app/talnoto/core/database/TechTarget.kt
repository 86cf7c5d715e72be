package app.talnoto.core.database

/** The (id, uri, mime) triple of a row. */
data class TechTarget(
    val id: Long,
    val uri: String,
    val mime: String?,
)
