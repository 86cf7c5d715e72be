/*
 * Navigates to "artist/" plus the URI-encoded name, keeping it one path segment.
 */
package app.talnoto.os

import android.net.Uri
import androidx.navigation.NavHostController

private fun openArtist(navController: NavHostController, name: String) {
    navController.navigate("artist/${Uri.encode(name)}")
}
