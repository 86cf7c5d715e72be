/*
 * Describes one navigation destination by its route, label and icon.
 */
package app.talnoto.core.designsystem

import androidx.compose.ui.graphics.vector.ImageVector

data class NavItem(
    val route: String,
    val label: String,
    val icon: ImageVector,
)
