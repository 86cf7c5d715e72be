/*
 * Wraps openPlaylist as a String-taking function object bound to one NavHostController.
 */
package app.talnoto.os

import androidx.navigation.NavHostController

private class OpenPlaylistRef(private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(key: String) = openPlaylist(navController, key)
}
