/*
 * Wraps openSeries as a String-taking function object bound to one NavHostController.
 */
package app.talnoto.os

import androidx.navigation.NavHostController

private class OpenSeriesRef2(private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(key: String) = openSeries(navController, key)
}
