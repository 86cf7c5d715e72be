/*
 * Builds a routes.VideoMatch destination from the target's kind and id, then navigates to it.
 */
package app.talnoto.os

import androidx.navigation.NavHostController
import app.talnoto.feature.video.MatchTarget

private fun openMatch(navController: NavHostController, target: MatchTarget) {
    navController.navigate(routes.VideoMatch(kind = target.kind, id = target.id))
}
