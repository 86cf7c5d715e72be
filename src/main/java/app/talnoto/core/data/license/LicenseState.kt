package app.talnoto.core.data.license

/** License status of the app; only [Expired] makes it unusable. */
sealed interface LicenseState {
    data class Trial(val daysLeft: Int, val endsAtMs: Long) : LicenseState
    data object Unlocked : LicenseState
    data object Expired : LicenseState

    /**
     * Trial and Unlocked both count as usable, whatever daysLeft holds.
     */
    val isUsable: Boolean get() = this !is Expired
}
