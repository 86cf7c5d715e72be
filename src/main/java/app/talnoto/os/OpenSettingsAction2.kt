/*
 * Opens settings by navigating to the routes.SettingsScreen destination object.
 */
package app.talnoto.os

import androidx.navigation.NavHostController

private fun openSettings(navController: NavHostController) {
    navController.navigate(routes.SettingsScreen)
}
