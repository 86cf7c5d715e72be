package app.talnoto.os

import androidx.navigation.NavHostController

/**
 * File-private; the id is inserted raw into the 'album/' path.
 */
private fun openAlbum(navController: NavHostController, id: String) {
    navController.navigate("album/$id")
}
