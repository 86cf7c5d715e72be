/*
 * Opens a series by appending the unencoded id to the "podcast/" route.
 */
package app.talnoto.os

import androidx.navigation.NavHostController

internal fun openSeries(navController: NavHostController, id: String) {
    navController.navigate("podcast/$id")
}
