package app.talnoto.os

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.talnoto.core.designsystem.NeoNavBar
import app.talnoto.feature.nowplaying.MiniPlayer
import app.talnoto.feature.nowplaying.MiniPlayerViewModel

// ── Nav bar ───────────────────────────────────────────────────────────────

@Composable
private fun TalnoToAppBottomBar(
    reduceMotion: Boolean,
    currentRoute: String?,
    navController: NavHostController,
    miniPlayerHidden: MutableState<Boolean>,
    appGraph: AppGraph,
) {
    // The mini player sits above the nav bar because it comes first in this Column. With
    // reduceMotion on, it appears and disappears instantly instead of fading.
    Column {
        // Mini player, shown unless hidden by the state
        AnimatedVisibility(
            visible = !miniPlayerHidden.value,
            enter = if (reduceMotion) EnterTransition.None else fadeIn(tween(200)),
            exit  = if (reduceMotion) ExitTransition.None  else fadeOut(tween(160)),
        ) {
            Scoped(this) {
                // viewModel builds the ViewModel once per owner and reuses it on recomposition, so
                // appGraph.playback is read only on first creation.
                val miniPlayerVm: MiniPlayerViewModel = viewModel {
                    MiniPlayerViewModel(appGraph.playback)
                }
                // Expanding hides the mini player through the shared state, and nothing here shows
                // it again.
                MiniPlayer(
                    viewModel      = miniPlayerVm,
                    onExpandClick  = { miniPlayerHidden.value = true },
                )
            }
        }

        // Detail routes highlight the bar entry they belong to
        val barCurrentRoute = when (currentRoute) {
            "artist/{id}", "album/{id}", "matchalbum/{id}",
            "playlist/{id}", "track/{id}", "genre/{name}" -> Destination.Musica.route
            "video/{id}", "matchseries/{key}", "series/{key}",
            "matchmovie/{id}" -> Destination.Video.route
            "drive" -> Destination.Home.route
            else -> currentRoute
        }

        // Only the exact route patterns listed above are remapped. Any other route, including
        // null, is passed through unchanged.
        NeoNavBar(
            items      = barNavItems(),
            currentRoute = barCurrentRoute,
            onNavigate = { item -> navigate(navController, item.route) },
        )
    }
}
