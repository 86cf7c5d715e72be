/*
 * Navigates to the "now-playing/" route with the unencoded id appended.
 */
package app.talnoto.os

import androidx.navigation.NavHostController

private fun openVideo(navController: NavHostController, id: String) {
    navController.navigate("now-playing/$id")
}
