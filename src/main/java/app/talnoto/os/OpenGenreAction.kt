/*
 * Opens the genre route, URI-encoding the label so it stays one path segment.
 */
package app.talnoto.os

import android.net.Uri
import androidx.navigation.NavHostController

private fun openGenre(navController: NavHostController, label: String) {
    navController.navigate("genre/${Uri.encode(label)}")
}
