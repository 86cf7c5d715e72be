/*
 * Navigates to the settings destination given by the routes.SettingsScreen object.
 */
package app.talnoto.os

import androidx.navigation.NavHostController

internal fun openSettings(navController: NavHostController) {
    navController.navigate(routes.SettingsScreen)
}
