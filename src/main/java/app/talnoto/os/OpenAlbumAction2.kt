/*
 * Opens the album screen with the route "album/" followed by the unencoded id.
 */
package app.talnoto.os

import androidx.navigation.NavHostController

private fun openAlbum(navController: NavHostController, albumId: String) {
    navController.navigate("album/$albumId")
}
