package app.talnoto.core.data

/** Blank/whitespace notes store as null. */
fun normalizeNotes(notes: String?): String? = notes?.trim()?.takeIf { it.isNotEmpty() }
