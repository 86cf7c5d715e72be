/*
 * Navigates to the playlist screen by appending the unencoded id to "playlist/".
 */
package app.talnoto.os

import androidx.navigation.NavHostController

internal fun openPlaylist(navController: NavHostController, id: String) {
    navController.navigate("playlist/$id")
}
