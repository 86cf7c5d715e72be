/*
 * Opens the artist route, URI-encoding the label so it stays one path segment.
 */
package app.talnoto.os

import android.net.Uri
import androidx.navigation.NavHostController

internal fun openArtist(navController: NavHostController, label: String) {
    navController.navigate("artist/${Uri.encode(label)}")
}
