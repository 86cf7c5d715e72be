package app.talnoto.os

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

/** Navigation bar entry pairing a [Destination] with its icon. */
data class BarItem(val destination: Destination, val icon: ImageVector) {
    /**
     * Route and label are read from the destination, so they cannot drift apart.
     */
    val route: String get() = destination.route
    @get:StringRes val label: Int get() = destination.label
}
