package app.talnoto.core.model

/**
 * The two theme modes: TalnoTo or Classic2001.
 */
enum class TalnoToThemeMode {
    TalnoTo,
    Classic2001,
}
