package app.talnoto.core.data.navigation

/** Outcome of launching the effective navigation app. */
sealed interface NavigationOpen {
    data class Launched(val label: String) : NavigationOpen
    /** No known navigation app is installed. */
    data object NoneInstalled : NavigationOpen
    /** The app is installed but could not be launched. */
    data class Failed(val label: String) : NavigationOpen
}
