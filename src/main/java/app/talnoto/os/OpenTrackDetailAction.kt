/*
 * Opens track detail by appending the unencoded item id to "track/".
 */
package app.talnoto.os

import androidx.navigation.NavHostController

internal fun openTrackDetail(navController: NavHostController, itemId: String) {
    navController.navigate("track/$itemId")
}
