/*
 * Opens a video by appending the unencoded id to the "now-playing/" route.
 */
package app.talnoto.os

import androidx.navigation.NavHostController

internal fun openVideo(navController: NavHostController, id: String) {
    navController.navigate("now-playing/$id")
}
