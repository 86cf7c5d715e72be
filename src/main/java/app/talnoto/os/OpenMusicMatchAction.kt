/*
 * Opens the music match screen by appending the unencoded id to "music-match/".
 */
package app.talnoto.os

import androidx.navigation.NavHostController

internal fun openMusicMatch(navController: NavHostController, musicId: String) {
    navController.navigate("music-match/$musicId")
}
