/*
 * Navigates to the album screen by appending the id, unencoded, to "album/".
 */
package app.talnoto.os

import androidx.navigation.NavHostController

internal fun openAlbum(navController: NavHostController, id: String) {
    navController.navigate("album/$id")
}
