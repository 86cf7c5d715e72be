/*
 * Navigates with a typed routes.VideoMatch destination built from the target's kind and id.
 */
package app.talnoto.os

import androidx.navigation.NavHostController
import app.talnoto.feature.video.MatchTarget

internal fun openMatch(navController: NavHostController, target: MatchTarget) {
    navController.navigate(routes.VideoMatch(kind = target.kind, id = target.id))
}
