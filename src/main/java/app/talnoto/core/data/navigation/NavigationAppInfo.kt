package app.talnoto.core.data.navigation

/** A known navigation app's availability on the device. */
data class NavigationAppInfo(
    val id: String,
    val label: String,
    val installed: Boolean,
)
