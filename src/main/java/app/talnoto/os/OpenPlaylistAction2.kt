/*
 * Opens the playlist route, built as "playlist/" plus the unencoded id.
 */
package app.talnoto.os

import androidx.navigation.NavHostController

private fun openPlaylist(navController: NavHostController, id: String) {
    navController.navigate("playlist/$id")
}
