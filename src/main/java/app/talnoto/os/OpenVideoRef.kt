/*
 * Wraps openVideo as a String-taking function object bound to one NavHostController.
 */
package app.talnoto.os

import androidx.navigation.NavHostController

private class OpenVideoRef(private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(key: String) = openVideo(navController, key)
}
