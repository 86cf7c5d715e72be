package app.talnoto.os

import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.talnoto.core.data.license.LicenseState
import app.talnoto.core.data.music.LibraryPreparation
import app.talnoto.core.designsystem.LocalReducedMotion
import app.talnoto.feature.license.LicenseScreen
import app.talnoto.feature.license.LicenseViewModel
import kotlinx.coroutines.delay

@Composable
fun TalnoToApp(
    graph: AppGraph,
    hasAudioPermission: Boolean,
    hasVideoPermission: Boolean,
    onRequestAudioPermission: () -> Unit,
    onRequestVideoPermission: () -> Unit,
    onOpenAndroidSettings: () -> Unit,
    onOpenWifiSettings: () -> Unit,
    onOpenBluetoothSettings: () -> Unit,
    onOpenMobileDataSettings: () -> Unit,
    onOpenHotspotSettings: () -> Unit,
    // Défaut `true` : les appelants qui ne passent pas ces paramètres
    // n'ont rien à modifier.
    hasImagesPermission: Boolean = true,
    onRequestImagesPermission: () -> Unit = {},
    onOpenDeveloperSettings: () -> Unit = {},
) {
    // Un forfait `Expired` verrouille l'ENSEMBLE de l'app : seul l'écran de
    // licence est rendu. Géré AVANT le gating de permission.
    val licenseUiState = graph.license.state.collectAsStateWithLifecycle()
    // This check runs before the permission gate, so an expired licence is shown even when audio
    // access is missing.
    if (licenseUiState.value is LicenseState.Expired) {
        // Fait taire une écoute en cours dès que le gate se déclenche —
        // sans impact si rien ne joue.
        LaunchedEffect(Unit) {
            // The toggle is guarded because calling it while paused would start playback instead
            // of stopping it.
            if (graph.playback.state.value.isPlaying) {
                graph.playback.togglePlayPause()
            }
        }
        LicenseScreen(viewModel { LicenseViewModel(graph.license) }, true, null)
        return
    }

    if (!hasAudioPermission) {
        PermissionGate(onRequestAudioPermission)
        return
    }
    // Only reached once the audio permission is granted.
    val navController: NavHostController = rememberNavController()
    val backStack = navController.currentBackStackEntryAsState()
    // The route is null until the back stack has an entry.
    val route = backStack.value?.destination?.route
    // Counts from the persisted catalog.
    val trackCount = graph.library.getTrackCount().collectAsStateWithLifecycle(initialValue = null)
    val videoCount = graph.videos.videoCount.collectAsStateWithLifecycle(initialValue = null)
    // The library scan state.
    val scannerState = graph.scanner.state.collectAsStateWithLifecycle()
    // The video player state; `hasVideoItem` is true while a video is loaded.
    val videoLocalState = graph.videoPlayer.state.collectAsStateWithLifecycle()
    val hasVideoItem = videoLocalState.value.item != null
    // The live catalog-preparation progress.
    val matchProgressUiState = graph.matchProgress.collectAsStateWithLifecycle()
    // Saved start anchor: a run whose `startedAtMs` equals it is not shown.
    val startedAtMsUiState = rememberSaveable { mutableLongStateOf(0L) }
    // Live clock feeding `state()`'s `nowMs`: ticks once per second while a
    // match is running (keyed on `isRunning`).
    val isRunning = matchProgressUiState.value.running
    // Keying on `isRunning` restarts the producer when a run starts. While no run is active,
    // `nowMs` keeps its last value.
    val nowMsState = produceState(initialValue = System.currentTimeMillis(), isRunning) {
        // The loop reads the live state rather than the captured key, so it exits on the first
        // check after a run ends. It also stops when the key change cancels it.
        while (matchProgressUiState.value.running) {
            value = System.currentTimeMillis()
            delay(1_000)
        }
    }
    // Hidden when `state()` returns null or when the run still matches the
    // saved anchor.
    val prepGateOk =
        LibraryPreparation.state(matchProgressUiState.value, nowMsState.value)
            ?.takeIf { it.startedAtMs != startedAtMsUiState.longValue }

    val showTopSend = rememberSaveable { mutableStateOf(false) }
    val reducedMotion = LocalReducedMotion.current
    // One SharedTransitionLayout hosts the whole app content.
    SharedTransitionLayout {
        // Every argument is positional, and several neighbours share a type (Booleans, callbacks).
        // Reordering them here or in the callee swaps values without a compile error.
        sharedContent(
        this,
        reducedMotion,
        hasVideoItem,
        prepGateOk,
        startedAtMsUiState,
        showTopSend,
        graph,
        route,
        navController,
        onRequestImagesPermission,
        onOpenDeveloperSettings,
        trackCount,
        videoCount,
        scannerState,
        hasVideoPermission,
        onRequestVideoPermission,
        hasAudioPermission,
        onRequestAudioPermission,
        onOpenAndroidSettings,
        onOpenWifiSettings,
        onOpenBluetoothSettings,
        onOpenMobileDataSettings,
        onOpenHotspotSettings,
        hasImagesPermission,
        licenseUiState,
        200,
        videoLocalState
    )
    }
}
