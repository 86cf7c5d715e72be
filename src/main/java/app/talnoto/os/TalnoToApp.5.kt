package app.talnoto.os

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.ScreenTitle
import app.talnoto.feature.home.HomeScreen
import app.talnoto.feature.home.HomeViewModel
import app.talnoto.feature.home.R

// This file shows part of the TalnoToApp top-level declarations. This part builds the home
// route: its view model, the title bar with the settings button, and the home screen content
// with its navigation callbacks.
// Members used here, declared in other parts:
//   @Composable fun WithLibrary(state1: State<Any?>, state2: State<Any?>, graph: AppGraph, state3: State<Any?>, modifier: Modifier, topBar: @Composable () -> Unit, content: @Composable () -> Unit)
//
@Composable
private fun HomeRouteContent(
    graph: AppGraph,
    modifier: Modifier,
    controller: NavHostController,
    state: MutableState<Any?>,
    state1: State<Any?>,
    state2: State<Any?>,
    state3: State<Any?>,
) {
    // The factory runs only when no HomeViewModel is stored for this owner yet, so the graph
    // services are read once and the same instance survives recomposition and configuration
    // changes.
    val viewModel = viewModel {
        HomeViewModel(graph.library, graph.playback, graph.videos, graph.radio)
    }
    WithLibrary(state1, state2, graph, state3, modifier, topBar = {
        ScreenTitle(stringResource(R.string.home_title)) {
            NeoIconButton(
                icon = TalnoToIcons.settings,
                description = stringResource(R.string.home_settings),
                onClick = remember(controller) { settingsAction(controller) },
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }) {
        // Callbacks are remembered per controller or state, so HomeScreen gets the same lambda
        // across recompositions until that key changes. launchSingleTop keeps repeated taps from
        // stacking another drive or cloud entry when it is already on top.
        HomeScreen(
            viewModel = viewModel,
            onOpenNowPlaying = remember(state) { nowPlayingAction(state) },
            onOpenHub = remember(controller) { openAction(controller) },
            onBack = remember(controller) { backAction(controller) },
            onExit = remember(controller) { selectAction(controller) },
            onPickFolder = remember(controller) { browseAction(controller) },
            modifier = modifier,
            onOpenDrive = { controller.navigate("drive") { launchSingleTop = true } },
            onOpenCloud = { controller.navigate("cloud") { launchSingleTop = true } },
        )
    }
}
