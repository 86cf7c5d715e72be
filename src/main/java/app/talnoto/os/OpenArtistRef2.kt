/*
 * Wraps openArtist as a String-taking function object bound to one NavHostController.
 */
package app.talnoto.os

import androidx.navigation.NavHostController

private class OpenArtistRef2(private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(key: String) = openArtist(navController, key)
}
