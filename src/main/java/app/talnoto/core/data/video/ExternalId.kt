package app.talnoto.core.data.video

/**
 * Непрозрачный идентификатор во внешнем каталоге: [provider] - каталог,
 * [value] - идентификатор в нём.
 */
data class ExternalId(val provider: String, val value: String)
