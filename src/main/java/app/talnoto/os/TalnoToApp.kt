/*
 * Builds the app's root Compose shell, checked in a fixed order: a license lock first, then an
 * audio-permission request, then a navigation host with a bottom bar, a mini player and stacked
 * overlays for Now Playing, video playback and library preparation. TalnoToApp collects the app
 * graph's flows into State objects. It hands them down through SharedTransitionContent and
 * talnoToContent to TalnoToAppContent, which builds the NavHost graph. Each destination builds its
 * view model from the graph and moves on through the NavHostController extension helpers. One
 * saveable Boolean both hides the mini player and opens the Now Playing sheet, and a saved start
 * timestamp decides whether the preparation overlay stays snoozed. The route patterns declared as
 * constants must match the literal patterns the bottom bar maps back to tabs, and the argument
 * names each destination reads.
 */
package app.talnoto.os

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import app.talnoto.core.data.license.LicenseState
import app.talnoto.core.data.music.LibraryPreparation
import app.talnoto.core.data.music.PreparationUi
import app.talnoto.core.designsystem.EmptyState
import app.talnoto.core.designsystem.LocalArtworkVisibilityScope
import app.talnoto.core.designsystem.LocalReducedMotion
import app.talnoto.core.designsystem.LocalSharedTransitionScope
import app.talnoto.core.designsystem.NavItem
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.NeoNavBar
import app.talnoto.core.designsystem.ScreenTitle
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.model.Album
import app.talnoto.core.model.ScanState
import app.talnoto.core.model.VideoPlayerState
import app.talnoto.feature.cloud.CloudScreen
import app.talnoto.feature.cloud.CloudViewModel
import app.talnoto.feature.home.DriveScreen
import app.talnoto.feature.home.DriveViewModel
import app.talnoto.feature.home.HomeScreen
import app.talnoto.feature.home.HomeViewModel
import app.talnoto.feature.home.R as HomeR
import app.talnoto.feature.library.AlbumScreen
import app.talnoto.feature.library.AlbumViewModel
import app.talnoto.feature.library.ArtistScreen
import app.talnoto.feature.library.ArtistViewModel
import app.talnoto.feature.library.GenreScreen
import app.talnoto.feature.library.GenreViewModel
import app.talnoto.feature.library.LibraryScreen
import app.talnoto.feature.library.LibraryViewModel
import app.talnoto.feature.library.MusicMatchSearchScreen
import app.talnoto.feature.library.MusicMatchSearchViewModel
import app.talnoto.feature.library.PlaylistScreen
import app.talnoto.feature.library.PlaylistViewModel
import app.talnoto.feature.library.TrackDetailScreen
import app.talnoto.feature.library.TrackDetailViewModel
import app.talnoto.feature.license.LicenseScreen
import app.talnoto.feature.license.LicenseViewModel
import app.talnoto.feature.nowplaying.MiniPlayer
import app.talnoto.feature.nowplaying.MiniPlayerViewModel
import app.talnoto.feature.nowplaying.NowPlayingScreen
import app.talnoto.feature.nowplaying.NowPlayingViewModel
import app.talnoto.feature.radio.RadioScreen
import app.talnoto.feature.radio.RadioViewModel
import app.talnoto.feature.search.SearchScreen
import app.talnoto.feature.search.SearchViewModel
import app.talnoto.feature.settings.SettingsScreen
import app.talnoto.feature.settings.SettingsViewModel
import app.talnoto.feature.video.MatchTarget
import app.talnoto.feature.video.SeriesDetailScreen
import app.talnoto.feature.video.SeriesViewModel
import app.talnoto.feature.video.VideoDetailScreen
import app.talnoto.feature.video.VideoDetailViewModel
import app.talnoto.feature.video.VideoLibraryScreen
import app.talnoto.feature.video.VideoLibraryViewModel
import app.talnoto.feature.video.VideoMatchSearchScreen
import app.talnoto.feature.video.VideoMatchSearchViewModel
import app.talnoto.feature.video.VideoPlayerScreen
import app.talnoto.feature.video.VideoPlayerViewModel
import kotlinx.coroutines.delay

/**
 * Route patterns for the detail and secondary screens. Each placeholder name ({id}, {name}, {key})
 * must equal the navArgument name its destination reads. The bottom bar also matches most of these
 * patterns as literal strings, so renaming one means changing both places.
 */
private const val ROUTE_ALBUM = "album/{id}"
private const val ROUTE_ARTIST = "artist/{id}"
private const val ROUTE_CLOUD = "cloud"
private const val ROUTE_DRIVE = "drive"
private const val ROUTE_GENRE = "genre/{name}"
private const val ROUTE_LICENSE = "license"
private const val ROUTE_MATCH_ALBUM = "matchalbum/{id}"
private const val ROUTE_MATCH_MOVIE = "matchmovie/{id}"
private const val ROUTE_MATCH_SERIES = "matchseries/{key}"
private const val ROUTE_PLAYLIST = "playlist/{id}"
private const val ROUTE_SERIES = "series/{key}"
private const val ROUTE_TRACK = "track/{id}"
private const val ROUTE_VIDEO = "video/{id}"

/** The five top-destination tabs, in bar order. */
val barItems = listOf(
  BarItem(Destination.Home, TalnoToIcons.Home),
  BarItem(Destination.Musica, TalnoToIcons.MusicNote),
  BarItem(Destination.Video, TalnoToIcons.Video),
  BarItem(Destination.Radio, TalnoToIcons.Radio),
  BarItem(Destination.Search, TalnoToIcons.Search),
)

/** Bar entries in order, with their labels resolved from string resources. */
@Composable
fun barNavItems(): List<NavItem> = barItems.map { NavItem(it.route, stringResource(it.label), it.icon) }

// Provides [scope] as the artwork visibility scope to [content].
@Composable
private fun Scoped(scope: AnimatedVisibilityScope, content: @Composable () -> Unit) {
  // Every route and overlay wraps its content here, so composables below that read
  // LocalArtworkVisibilityScope get the scope of the animation currently showing them. Inside a
  // NavHost destination that is the route's own enter and exit animation; inside the overlays it
  // is their AnimatedVisibility.
  CompositionLocalProvider(
    LocalArtworkVisibilityScope provides scope,
    content = content,
  )
}

/**
 * Renders exactly one of three things, depending on checks made in order: the locked license
 * screen, the audio permission request, or the full shell. The shell's flows are collected here
 * once and passed down as State objects, so deeper composables read `.value` only where they need
 * it.
 */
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
    // Returning from this branch means no NavController or shell state is created while locked.
    // When the state leaves Expired, recomposition falls through to the permission check, and the
    // navigation controller is remembered then for the first time.
    if (licenseUiState.value is LicenseState.Expired) {
        // Fait taire une écoute en cours dès que le gate se déclenche —
        // sans impact si rien ne joue.
        LaunchedEffect(Unit) {
            // LaunchedEffect(Unit) runs once each time this branch enters composition. The
            // isPlaying check keeps togglePlayPause from acting on a player that is already
            // paused, where a toggle would start playback instead of stopping it.
            if (graph.playback.state.value.isPlaying) {
                graph.playback.togglePlayPause()
            }
        }
        // Compared with the license destination in the graph, this call passes true and no back
        // callback, since there is no back stack at this point to return to.
        LicenseScreen(viewModel { LicenseViewModel(graph.license) }, true, null)
        return
    }

    // The shell appears only once the caller passes hasAudioPermission as true; until then only
    // the request screen is composed, and nothing below this line runs.
    if (!hasAudioPermission) {
        PermissionGate(onRequestAudioPermission)
        return
    }
    // Only reached once the audio permission is granted.
    val navController: NavHostController = rememberNavController()
    // The destination's route is the pattern, such as "album/{id}" rather than "album/42", which
    // is what the bottom bar compares against when it picks the highlighted tab. It is null before
    // the NavHost has set its graph.
    val backStack = navController.currentBackStackEntryAsState()
    val route = backStack.value?.destination?.route
    // Counts from the persisted catalog.
    val trackCount = graph.library.trackCount.collectAsStateWithLifecycle(initialValue = null)
    val videoCount = graph.videos.videoCount.collectAsStateWithLifecycle(initialValue = null)
    // The library scan state.
    val scannerState = graph.scanner.state.collectAsStateWithLifecycle()
    // The video player state; `hasVideoItem` is true while a video is loaded.
    val videoLocalState = graph.videoPlayer.state.collectAsStateWithLifecycle()
    // Becomes videoOpen further down and drives both the video overlay's visibility and its Back
    // handler.
    val hasVideoItem = videoLocalState.value.item != null
    // The live catalog-preparation progress.
    val matchProgressUiState = graph.matchProgress.collectAsStateWithLifecycle()
    // Saved start anchor: a run whose `startedAtMs` equals it is not shown.
    val startedAtMsUiState = rememberSaveable { mutableLongStateOf(0L) }
    // Live clock feeding `state()`'s `nowMs`: ticks once per second while a
    // match is running (keyed on `isRunning`).
    val isRunning = matchProgressUiState.value.running
    // produceState restarts its producer whenever isRunning changes. While a run is active it
    // stores the current time and then waits 1000 ms, so state() sees elapsed time advance about
    // once a second. When running turns false the loop ends and nowMs keeps its last value; the
    // next false-to-true change starts a new loop.
    val nowMsState = produceState(initialValue = System.currentTimeMillis(), isRunning) {
        while (matchProgressUiState.value.running) {
            value = System.currentTimeMillis()
            delay(1_000)
        }
    }
    // Hidden when `state()` returns null or when the run still matches the
    // saved anchor.
    val preparation =
        LibraryPreparation.state(matchProgressUiState.value, nowMsState.value)
            ?.takeIf { it.startedAtMs != startedAtMsUiState.longValue }

    // Now Playing is a sheet over the shell, not a route: this flag opens and closes it.
    val nowPlayingOpen = rememberSaveable { mutableStateOf(false) }
    // Read once here and passed down as a plain Boolean. The bar, sheet, overlays and NavHost
    // transitions all switch to None when it is true.
    val reducedMotion = LocalReducedMotion.current
    // One SharedTransitionLayout hosts the whole app content.
    SharedTransitionLayout {
        // The trailing 200 is transitionMillis, which gives NavHost fades of 200 ms in and 100 ms
        // out. `this` is the SharedTransitionLayout's scope, which SharedTransitionContent
        // provides to every descendant.
        SharedTransitionContent(
        reducedMotion,
        hasVideoItem,
        preparation,
        startedAtMsUiState,
        nowPlayingOpen,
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
        videoLocalState,
        this,
    )
    }
}

/**
 * Reads and writes the Now Playing flag. The same MutableState is the mini player's hidden flag in
 * the bottom bar, so these calls move both surfaces at once.
 */
private fun isPlayerVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setPlayerVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

/**
 * Navigates to [route], popping back to the start destination with its state saved,
 * as a single top instance with restored state.
 */
private fun NavHostController.navigateTab(route: String) {
    // Tab switch. popUpTo the start destination with saveState stores the stack being left.
    // launchSingleTop avoids a second copy of the tab, and restoreState brings back the target
    // tab's saved stack. For example, Musica → album/7 → Video tab → Musica tab returns to
    // album/7.
    navigate(route) {
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * Album, artist and playlist ids go into the path as they are. Genre names go through
 * RouteKeys.encode, and the genre/{name} destination decodes them with RouteKeys.decode.
 */
private fun NavHostController.openAlbum(albumId: String) = navigate("album/$albumId")
private fun NavHostController.openArtist(artistId: String) = navigate("artist/$artistId")
private fun NavHostController.openPlaylist(playlistId: String) = navigate("playlist/$playlistId")
private fun NavHostController.openGenre(genre: String) = navigate("genre/${RouteKeys.encode(genre)}")

/**
 * Settings is not a bar tab, so it is pushed on the current stack instead of swapped in with
 * navigateTab. launchSingleTop stops a second Settings entry from stacking when Settings is
 * already on top.
 */
private fun NavHostController.openSettings() = navigate(Destination.Settings.route) {
    launchSingleTop = true
}

private fun NavHostController.openVideo(videoId: String) = navigate("video/$videoId")
private fun NavHostController.openSeries(seriesKey: String) = navigate("series/${RouteKeys.encode(seriesKey)}")

/**
 * The when has no else, so it must cover every MatchTarget case. Movies put the raw videoId in the
 * path, while series keys are encoded with RouteKeys and decoded again by the matchseries/{key}
 * destination.
 */
private fun NavHostController.openMatch(target: MatchTarget) {
    when (target) {
        is MatchTarget.Movie -> navigate("matchmovie/${target.videoId}")
        is MatchTarget.Series -> navigate("matchseries/${RouteKeys.encode(target.seriesKey)}")
    }
}

private fun NavHostController.openMusicMatch(albumId: String) = navigate("matchalbum/$albumId")
private fun NavHostController.openTrackDetail(trackId: String) = navigate("track/$trackId")

/**
 * Shows [content] unless the song count is zero and the video count is zero or unknown;
 * in that case shows [title] above an empty-library state whose action schedules a scan.
 */
@Composable
private fun WithLibrary(
    songCount: State<Int?>,
    videoCount: State<Int?>,
    graph: AppGraph,
    scanState: State<ScanState>,
    modifier: Modifier,
    title: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // The song count must be exactly 0, and a null video count counts as 0. For example, (0, null)
    // and (0, 0) show the empty state, while (0, 3), (null, 0) and (12, 0) show the content.
    if (songCount.value == 0 && (videoCount.value ?: 0) == 0) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            title()
            // The outer Column already fills the screen and pads for the status bar, so
            // EmptyLibrary gets a plain Modifier. Its action requests a scan through
            // graph.scheduleScan.
            EmptyLibrary(scanState.value, onScan = { graph.scheduleScan(0L) }, Modifier)
        }
    } else {
        content()
    }
}

/** Provides [sharedTransitionScope] as [LocalSharedTransitionScope] around the app content. */
@Composable
private fun SharedTransitionContent(
    reducedMotion: Boolean,
    videoOpen: Boolean,
    preparation: PreparationUi?,
    snoozedPreparationAt: MutableLongState,
    nowPlayingOpen: MutableState<Boolean>,
    graph: AppGraph,
    route: String?,
    navController: NavHostController,
    onRequestImagesPermission: () -> Unit,
    onOpenDeveloperSettings: () -> Unit,
    trackCount: State<Int?>,
    videoCount: State<Int?>,
    scanState: State<ScanState>,
    hasVideoPermission: Boolean,
    onRequestVideoPermission: () -> Unit,
    hasAudioPermission: Boolean,
    onRequestAudioPermission: () -> Unit,
    onOpenAndroidSettings: () -> Unit,
    onOpenWifiSettings: () -> Unit,
    onOpenBluetoothSettings: () -> Unit,
    onOpenMobileDataSettings: () -> Unit,
    onOpenHotspotSettings: () -> Unit,
    hasImagesPermission: Boolean,
    licenseState: State<LicenseState>,
    transitionMillis: Int,
    videoState: State<VideoPlayerState>,
    sharedTransitionScope: SharedTransitionScope,
) {
    // The CompositionLocalProvider makes the shared-transition scope readable anywhere under the
    // shell, including the overlays, without threading it through every composable's parameters.
    CompositionLocalProvider(LocalSharedTransitionScope provides sharedTransitionScope) {
        talnoToContent(
            reducedMotion, videoOpen, preparation, snoozedPreparationAt, nowPlayingOpen, graph, route, navController,
            onRequestImagesPermission, onOpenDeveloperSettings, trackCount, videoCount, scanState, hasVideoPermission,
            onRequestVideoPermission, hasAudioPermission, onRequestAudioPermission, onOpenAndroidSettings,
            onOpenWifiSettings, onOpenBluetoothSettings, onOpenMobileDataSettings, onOpenHotspotSettings,
            hasImagesPermission, licenseState, transitionMillis, videoState,
        )
    }
}

// ── Nav bar ───────────────────────────────────────────────────────────────

@Composable
private fun TalnoToAppBottomBar(
    reduceMotion: Boolean,
    currentRoute: String?,
    navController: NavHostController,
    miniPlayerHidden: MutableState<Boolean>,
    appGraph: AppGraph,
) {
    // The mini player sits above the nav bar in one Column. The Scaffold therefore measures both
    // as its bottom bar, and the padding it hands to the routes covers their combined height.
    Column {
        // Mini player, shown unless hidden by the state
        AnimatedVisibility(
            visible = !miniPlayerHidden.value,
            enter = if (reduceMotion) EnterTransition.None else fadeIn(tween(200)),
            exit  = if (reduceMotion) ExitTransition.None  else fadeOut(tween(160)),
        ) {
            // miniPlayerHidden is the Now Playing flag. Expanding sets it true, which hides this
            // mini player and opens the sheet in talnoToContent. Dismissing the sheet sets it
            // false, and the mini player fades back in (200 ms in, 160 ms out, or no animation
            // with reduced motion).
            Scoped(this) {
                // This composable is not inside the NavHost, so viewModel resolves against the
                // owner above the Scaffold instead of a nav entry. The same MiniPlayerViewModel
                // therefore survives tab switches and route changes.
                val miniPlayerVm: MiniPlayerViewModel = viewModel {
                    MiniPlayerViewModel(appGraph.playback)
                }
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

        // barCurrentRoute maps each detail pattern to its owning tab. For example, "album/{id}"
        // maps to Musica, "series/{key}" to Video and "drive" to Home. Any other route, including
        // settings, cloud and null, passes through unchanged. A tap always goes through
        // navigateTab.
        NeoNavBar(
            items      = barNavItems(),
            currentRoute = barCurrentRoute,
            onNavigate = { item -> navController.navigateTab(item.route) },
        )
    }
}

// The home route: its view model, the title bar with the settings button (shown with the empty
// library, where HomeScreen and its own title are not), and the home screen content with its
// navigation callbacks.
@Composable
private fun HomeRouteContent(
    graph: AppGraph,
    modifier: Modifier,
    controller: NavHostController,
    nowPlayingOpen: MutableState<Boolean>,
    trackCount: State<Int?>,
    videoCount: State<Int?>,
    scanState: State<ScanState>,
) {
    // Requested before the WithLibrary branch, so the view model is fetched from this nav entry's
    // store even while the empty-library state is shown.
    val viewModel = viewModel {
        HomeViewModel(graph.library, graph.playback, graph.videos, graph.radio)
    }
    WithLibrary(trackCount, videoCount, graph, scanState, modifier, title = {
        ScreenTitle(stringResource(HomeR.string.home_title)) {
            NeoIconButton(
                icon = TalnoToIcons.settings,
                contentDescription = stringResource(HomeR.string.home_settings),
                onClick = remember(controller) { { controller.openSettings() } },
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }) {
        // Drive and Cloud are pushed with launchSingleTop instead of navigateTab, so Back pops
        // them to Home. Of the two, the bottom bar maps only drive back to the Home tab.
        HomeScreen(
            viewModel = viewModel,
            onOpenNowPlaying = remember(nowPlayingOpen) { { openNowPlaying(nowPlayingOpen) } },
            onOpenAlbum = controller::openAlbum,
            onOpenSettings = remember(controller) { { controller.openSettings() } },
            onOpenVideo = controller::openVideo,
            onOpenPlaylist = controller::openPlaylist,
            modifier = modifier,
            onOpenDrive = { controller.navigate("drive") { launchSingleTop = true } },
            onOpenCloud = { controller.navigate("cloud") { launchSingleTop = true } },
        )
    }
}

@Composable
private fun libraryRoute(
    graph: AppGraph,
    navController: NavHostController,
    songCount: State<Int?>,
    scanState: State<ScanState>,
    modifier: Modifier = Modifier,
) {
    // Only a library known to hold zero songs shows the empty state with the scan
    // action; a null count (not loaded yet) and any other count show the library.
    when (songCount.value) {
        // Unlike WithLibrary, the video count is not considered here: the music tab shows its
        // empty state whenever the song count is 0, even if videos exist.
        0 -> {
            val scan = scanState.value
            Column(
                modifier =
                    modifier
                        .fillMaxSize()
                        .statusBarsPadding(),
            ) {
                ScreenTitle(stringResource(R.string.lib_section_music))
                EmptyLibrary(
                    scan,
                    { graph.scheduleScan(0L) },
                    Modifier,
                )
            }
        }

        else ->
            LibraryScreen(
                viewModel {
                    // The callbacks are passed to LibraryScreen by position, with openGenre after
                    // modifier. Reordering LibraryScreen's parameters means matching the order
                    // here.
                    LibraryViewModel(
                        library = graph.library,
                        playback = graph.playback,
                        playlistRepository = graph.playlists,
                        preferences = graph.libraryPreferences,
                    )
                },
                navController::openAlbum,
                navController::openArtist,
                navController::openPlaylist,
                modifier,
                navController::openGenre,
            )
    }
}

/**
 * The video tab is not wrapped in WithLibrary. It passes the video permission flag and request
 * callback to VideoLibraryScreen, along with the open-video and open-series navigation.
 */
@Composable
private fun videoRoute(
    graph: AppGraph,
    navController: NavHostController,
    hasVideoPermission: Boolean,
    onRequestVideoPermission: () -> Unit,
    modifier: Modifier = Modifier,
) {
    VideoLibraryScreen(
        viewModel {
            VideoLibraryViewModel(video = graph.videos)
        },
        hasVideoPermission,
        onRequestVideoPermission,
        navController::openVideo,
        navController::openSeries,
        modifier,
    )
}

/**
 * Every result id is URI-encoded before it becomes a path segment, so a value containing '/' or
 * '?' still fills a single route argument; series keys take RouteKeys, as their route decodes.
 */
@Composable
private fun SearchDestination(
    graph: AppGraph,
    modifier: Modifier,
    controller: NavHostController,
    withLibrary: @Composable (content: @Composable () -> Unit) -> Unit,
) {
    // The initializer runs only when this nav entry's store has no SearchViewModel yet, so the
    // graph dependencies are captured once per search entry.
    val vm: SearchViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                SearchViewModel(
                    library = graph.library,
                    playback = graph.playback,
                    video = graph.videos,
                    aiPlaylists = graph.aiPlaylists,
                )
            }
        },
    )
    // The search screen is shown inside the shared library frame.
    withLibrary {
        // The whole SearchScreen is handed to withLibrary as content. Search is replaced by the
        // empty state when the library is known to have no songs and no videos.
        SearchScreen(
            viewModel = vm,
            onOpenAlbum = { id -> controller.navigate("album/${Uri.encode(id)}") },
            onOpenArtist = { id -> controller.navigate("artist/${Uri.encode(id)}") },
            modifier = modifier,
            onOpenVideo = { id -> controller.navigate("video/${Uri.encode(id)}") },
            onOpenSeries = controller::openSeries,
            onOpenPlaylist = { id -> controller.navigate("playlist/${Uri.encode(id)}") },
        )
    }
}

@Composable
private fun SettingsDestination(
    graph: AppGraph,
    hasAudioPermission: Boolean,
    onRequestAudioPermission: () -> Unit,
    onOpenAndroidSettings: () -> Unit,
    onOpenWifiSettings: () -> Unit,
    onOpenBluetoothSettings: () -> Unit,
    onOpenMobileDataSettings: () -> Unit,
    onOpenHotspotSettings: () -> Unit,
    controller: NavHostController,
    modifier: Modifier,
    hasImagesPermission: Boolean,
    onRequestImagesPermission: () -> Unit,
    onOpenDeveloperSettings: () -> Unit,
    licenseState: androidx.compose.runtime.State<app.talnoto.core.data.license.LicenseState>,
) {
    // The initializer runs only the first time this Settings entry asks for its view model, so
    // these graph dependencies are captured once per entry.
    val vm: SettingsViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                SettingsViewModel(
                    scanner = graph.scanner,
                    library = graph.library,
                    videos = graph.videos,
                    radio = graph.radio,
                    appearance = graph.appearance,
                    artworkCache = graph.artworkCacheStore,
                    metadataConfigured = graph.metadataConfigured,
                    libraryPreferences = graph.libraryPreferences,
                    navigationDrive = graph.navigationDrive,
                    playbackPreferences = graph.playbackPreferences,
                )
            }
        },
    )
    // onBack pops instead of switching tabs, returning to whichever screen pushed Settings. For a
    // Trial, daysLeft is both the plural quantity and the format argument, so 1 picks the singular
    // form and 5 the plural form with the number 5 filled in.
    SettingsScreen(
        vm = vm,
        onOpenWifiSettings = onOpenWifiSettings,
        onOpenBluetoothSettings = onOpenBluetoothSettings,
        onOpenMobileDataSettings = onOpenMobileDataSettings,
        onOpenHotspotSettings = onOpenHotspotSettings,
        onOpenAndroidSettings = onOpenAndroidSettings,
        onBack = { controller.popBackStack() },
        modifier = modifier,
        onOpenDeveloperSettings = onOpenDeveloperSettings,
        onLicense = { controller.navigate("license") { launchSingleTop = true } },
        licenseSummary = when (val state = licenseState.value) {
            is LicenseState.Trial -> pluralStringResource(
                R.plurals.license_summary_trial,
                state.daysLeft,
                state.daysLeft,
            )
            LicenseState.Unlocked -> stringResource(R.string.license_summary_unlocked)
            // There is no summary for Expired; TalnoToApp already replaces the whole shell with
            // the license screen in that state. The when has no else, so a new LicenseState case
            // must be added here.
            LicenseState.Expired -> null
        },
    )
}

// View model factories for the library detail screens, each keyed by the item id.
internal fun albumViewModel(
    id: String,
    graph: AppGraph,
    extras: CreationExtras,
): AlbumViewModel = AlbumViewModel(
    id,
    library = graph.library,
    playback = graph.playback,
    playlistRepository = graph.playlists,
    musicMatches = graph.musicMatches,
    editorial = graph.editorialMetadataProvider,
    userData = graph.userData,
    preferences = graph.libraryPreferences,
    recognizer = graph.albumRecognizer,
)

/**
 * The artist, genre and playlist models take the same four inputs by position: the id, then
 * library, playback and playlists.
 */
internal fun artistViewModel(
    id: String,
    graph: AppGraph,
    extras: CreationExtras,
): ArtistViewModel = ArtistViewModel(
    id,
    graph.library,
    graph.playback,
    graph.playlists,
)

/**
 * For genres, the id argument is the decoded genre name from the route, not a catalog id.
 */
internal fun genreViewModel(
    id: String,
    graph: AppGraph,
    extras: CreationExtras,
): GenreViewModel = GenreViewModel(
    id,
    graph.library,
    graph.playback,
    graph.playlists,
)

internal fun playlistViewModel(
    id: String,
    graph: AppGraph,
    extras: CreationExtras,
): PlaylistViewModel = PlaylistViewModel(
    id,
    graph.library,
    graph.playback,
    graph.playlists,
)

/**
 * Draws four layers in order: the Scaffold with the bar and routes, the Now Playing sheet, the
 * video overlay and the preparation overlay. Box places later children on top, so the preparation
 * overlay covers everything and the video covers Now Playing.
 */
@Composable
private fun talnoToContent(
  reducedMotion: Boolean,
  videoOpen: Boolean,
  preparation: PreparationUi?,
  snoozedPreparationAt: MutableLongState,
  nowPlayingOpenState: MutableState<Boolean>,
  graph: AppGraph,
  route: String?,
  navController: NavHostController,
  onRequestImagesPermission: () -> Unit,
  onOpenDeveloperSettings: () -> Unit,
  trackCount: State<Int?>,
  videoCount: State<Int?>,
  scanState: State<ScanState>,
  hasVideoPermission: Boolean,
  onRequestVideoPermission: () -> Unit,
  hasAudioPermission: Boolean,
  onRequestAudioPermission: () -> Unit,
  onOpenAndroidSettings: () -> Unit,
  onOpenWifiSettings: () -> Unit,
  onOpenBluetoothSettings: () -> Unit,
  onOpenMobileDataSettings: () -> Unit,
  onOpenHotspotSettings: () -> Unit,
  hasImagesPermission: Boolean,
  licenseState: State<LicenseState>,
  transitionMillis: Int,
  videoState: State<VideoPlayerState>,
) {
  // Shared root surface: one app-hosted background behind every route.
  Box(
    modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    contentAlignment = Alignment.TopStart,
  ) {
    // With zero contentWindowInsets, the Scaffold adds no system-bar insets. The padding passed to
    // the routes is then only the bottom bar's height, and screens handle the status bar
    // themselves, as WithLibrary does with statusBarsPadding.
    Scaffold(
      bottomBar = { TalnoToAppBottomBar(reducedMotion, route, navController, nowPlayingOpenState, graph) },
      containerColor = MaterialTheme.colorScheme.background,
      contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
      TalnoToAppContent(
        navController,
        reducedMotion,
        onRequestImagesPermission,
        onOpenDeveloperSettings,
        graph,
        trackCount,
        videoCount,
        scanState,
        nowPlayingOpenState,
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
        licenseState,
        transitionMillis,
        padding,
      )
    }

    // Full Now Playing sheet over the scaffold; shown and hidden without
    // animation with reduced motion.
    val nowPlayingOpen = isPlayerVisible(nowPlayingOpenState)
    // The sheet fades in over 260 ms while sliding up from one eighth of its height over 340 ms;
    // the exit uses 220 ms and 300 ms. For example, on a 2000 px tall sheet the slide starts 250
    // px below its final place.
    AnimatedVisibility(
      visible = nowPlayingOpen,
      enter = if (reducedMotion) EnterTransition.None else
        fadeIn(animationSpec = tween(durationMillis = 260)) +
          slideInVertically(animationSpec = tween(durationMillis = 340)) { full -> full / 8 },
      exit = if (reducedMotion) ExitTransition.None else
        fadeOut(animationSpec = tween(durationMillis = 220)) +
          slideOutVertically(animationSpec = tween(durationMillis = 300)) { full -> full / 8 },
    ) {
      Scoped(this) {
        // This is outside the NavHost, so the model belongs to the same owner as the mini
        // player's. Closing and reopening the sheet reuses the instance even though
        // AnimatedVisibility drops the content while hidden.
        val viewModel: NowPlayingViewModel = viewModel {
          NowPlayingViewModel(
            graph.playback,
            graph.userData,
            graph.playbackPreferences,
            graph.volumeControl,
          )
        }
        // Dismissing clears the shared flag, which also brings the mini player back in the bottom
        // bar.
        NowPlayingScreen(
          model = viewModel,
          onDismiss = { setPlayerVisible(nowPlayingOpenState, false) },
          modifier = Modifier.testTag("now-playing"),
        )
      }
    }

    // Video overlay; fades in and out unless motion is reduced.
    AnimatedVisibility(
      visible = videoOpen,
      enter = if (reducedMotion) EnterTransition.None else fadeIn(animationSpec = tween(durationMillis = 200)),
      exit = if (reducedMotion) ExitTransition.None else fadeOut(animationSpec = tween(durationMillis = 150)),
    ) {
      // Visibility follows videoOpen, which is true while the player state holds an item. The
      // overlay hides when that item becomes null. Both the pane's onClose and the Back handler
      // call videoPlayer.close().
      videoPlayerPane(graph, videoState)
    }
    // Shown whenever TalnoToApp computed a non-null preparation. Snoozing stores this run's
    // startedAtMs as the anchor, which makes TalnoToApp's takeIf yield null on the next
    // recomposition.
    if (preparation != null) {
      LibraryPreparationOverlay(
        preparation = preparation,
        onSnooze = { snoozedPreparationAt.longValue = preparation.startedAtMs },
      )
    }

    // Back closes Now Playing (unless video is on top), closes the video
    // overlay, or snoozes the library preparation overlay.
    key(nowPlayingOpen, videoOpen, preparation != null) {
      // key recomposes all three handlers whenever one of the flags changes. The back dispatcher
      // tries the most recently added enabled callback first. For example, with Now Playing and
      // video both open, Back closes only the video, because the sheet's handler is also disabled
      // by !videoOpen.
      BackHandler(enabled = nowPlayingOpen && !videoOpen) {
        setPlayerVisible(nowPlayingOpenState, false)
      }
      BackHandler(enabled = videoOpen) {
        graph.videoPlayer.close()
      }
      BackHandler(enabled = preparation != null) {
        // The let reads the preparation captured in this composition and writes its startedAtMs,
        // the same snooze the overlay's button performs.
        preparation?.let { value -> snoozedPreparationAt.longValue = value.startedAtMs }
      }
    }
  }
}

/**
 * Turns the shell's states into the NavHost: the transitions chosen from the reduced-motion flag,
 * and a remembered graph builder holding every destination.
 */
@Composable
private fun TalnoToAppContent(
    navController: NavHostController,
    suppressTransitions: Boolean,
    onRequestImagesPermission: () -> Unit,
    onOpenDeveloperSettings: () -> Unit,
    graph: AppGraph,
    trackCount: State<Int?>,
    videoCount: State<Int?>,
    scanState: State<ScanState>,
    nowPlayingOpen: MutableState<Boolean>,
    hasVideoPermission: Boolean,
    onRequestVideoPermission: () -> Unit,
    hasAudioPermission: Boolean,
    onRequestAudioPermission: () -> Unit,
    onOpenAndroidSettings: () -> Unit,
    onOpenWifiSettings: () -> Unit,
    onOpenBluetoothSettings: () -> Unit,
    onOpenMobileDataSettings: () -> Unit,
    onOpenHotspotSettings: () -> Unit,
    hasImagesPermission: Boolean,
    licenseState: State<LicenseState>,
    transitionMillis: Int,
    padding: PaddingValues,
) {
    // Só o espaço inferior é reservado; o resto do padding fica a cargo das telas.
    val modifier = Modifier.padding(bottom = padding.calculateBottomPadding())

    // Com `suppressTransitions`, as transições do grafo resolvem para `None`; senão, é um fade.
    val enterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
        remember(suppressTransitions) {
            {
                // With transitionMillis 200, a screen fades in over 200 ms for both forward and
                // pop navigation.
                if (suppressTransitions) {
                    EnterTransition.None
                } else {
                    fadeIn(animationSpec = tween(durationMillis = transitionMillis))
                }
            }
        }
    val exitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
        remember(suppressTransitions) {
            {
                if (suppressTransitions) {
                    ExitTransition.None
                } else {
                    // Exits use half the duration, so with 200 the outgoing screen fades out over
                    // 100 ms while the incoming one takes 200 ms.
                    fadeOut(animationSpec = tween(durationMillis = transitionMillis / 2))
                }
            }
        }
    // The pop transitions repeat the forward ones, so Back looks the same as forward navigation.
    val popEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
        remember(suppressTransitions) {
            {
                if (suppressTransitions) {
                    EnterTransition.None
                } else {
                    fadeIn(animationSpec = tween(durationMillis = transitionMillis))
                }
            }
        }
    val popExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
        remember(suppressTransitions) {
            {
                if (suppressTransitions) {
                    ExitTransition.None
                } else {
                    fadeOut(animationSpec = tween(durationMillis = transitionMillis / 2))
                }
            }
        }
    // The graph lambda is rebuilt only when one of the listed keys changes. State objects compare
    // by identity, so a new count or scan value does not rebuild it; destinations read `.value`
    // inside their own composition instead.
    val builder: NavGraphBuilder.() -> Unit =
        remember(graph, trackCount, videoCount, scanState, modifier, navController, nowPlayingOpen, hasVideoPermission, onRequestVideoPermission, hasAudioPermission, onRequestAudioPermission, onOpenAndroidSettings, onOpenWifiSettings, onOpenBluetoothSettings, onOpenMobileDataSettings, onOpenHotspotSettings, hasImagesPermission, onRequestImagesPermission, onOpenDeveloperSettings, licenseState) {
            {
                // Each destination wraps its content in Scoped(this), passing the route's animated
                // content scope as the artwork visibility scope.
                composable(route = Destination.Home.route) {
                        Scoped(this) {
                            HomeRouteContent(graph, modifier, navController, nowPlayingOpen, trackCount, videoCount, scanState)
                        }
                    }
                composable(route = Destination.Musica.route) {
                        Scoped(this) {
                            libraryRoute(graph, navController, trackCount, scanState, modifier)
                        }
                    }
                composable(route = Destination.Video.route) {
                        Scoped(this) {
                            videoRoute(graph, navController, hasVideoPermission, onRequestVideoPermission, modifier)
                        }
                    }
                // Reached from Settings through the onLicense callback. Unlike the locked screen
                // in TalnoToApp, this one passes false and a popBackStack callback.
                composable(route = ROUTE_LICENSE) {
                        Scoped(this) {
                            val model: LicenseViewModel = viewModel { LicenseViewModel(graph.license) }
                            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            LicenseScreen(model, false, onBack, modifier)
                        }
                    }
                composable(route = ROUTE_CLOUD) {
                        Scoped(this) {
                            val model: CloudViewModel = viewModel { CloudViewModel(graph.cloud, graph.playback) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            CloudScreen(
                                model,
                                navigateBack,
                                modifier,
                            )
                        }
                    }
                // Musica and Radio switch tabs with navigateTab instead of pushing, so the new tab
                // is not stacked on top of drive.
                composable(route = ROUTE_DRIVE) {
                        Scoped(this) {
                            val model: DriveViewModel = viewModel { DriveViewModel(graph.playback, graph.navigationDrive) }
                            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            val onMusica: () -> Unit = remember(navController) { { navController.navigateTab(Destination.Musica.route) } }
                            // Unlike the other callbacks here, this one does not navigate. It only
                            // sets the shared Now Playing flag.
                            val onNowPlaying: () -> Unit = remember(nowPlayingOpen) { { openNowPlaying(nowPlayingOpen) } }
                            val onRadio: () -> Unit = remember(navController) { { navController.navigateTab(Destination.Radio.route) } }
                            DriveScreen(
                                model,
                                onBack,
                                onMusica,
                                onNowPlaying,
                                onRadio,
                                modifier,
                            )
                        }
                    }
                composable(route = Destination.Radio.route) {
                        Scoped(this) {
                            val model: RadioViewModel = viewModel { RadioViewModel(graph.radio, graph.radioSearchProvider, graph.playback) }
                            RadioScreen(
                                model,
                                modifier,
                            )
                        }
                    }
                // SearchDestination decides where to call this wrapper. The WithLibrary it wraps
                // checks both the song and the video counts.
                composable(route = Destination.Search.route) {
                        Scoped(this) {
                            SearchDestination(graph, modifier, navController) { content ->
                                WithLibrary(trackCount, videoCount, graph, scanState, modifier, ComposableSingletons.searchTitle, content)
                            }
                        }
                    }
                composable(route = Destination.Settings.route) {
                        Scoped(this) {
                            SettingsDestination(graph, hasAudioPermission, onRequestAudioPermission, onOpenAndroidSettings, onOpenWifiSettings, onOpenBluetoothSettings, onOpenMobileDataSettings, onOpenHotspotSettings, navController, modifier, hasImagesPermission, onRequestImagesPermission, onOpenDeveloperSettings, licenseState)
                        }
                    }
                composable(
                    route = ROUTE_ALBUM,
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            // requireNotNull throws if the argument is absent. The id is a path
                            // segment of the pattern, so a matched album route carries one.
                            val id = requireNotNull(entry.arguments?.getString("id"))
                            // Chave por id: cada entrada da rota ganha o seu próprio ViewModel.
                            val key = "album-$id"
                            val model: AlbumViewModel =
                                viewModel(key = key) { albumViewModel(id, graph, this) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            val openTrack = remember(navController) { { trackId: String -> navController.openTrackDetail(trackId) } }
                            // Artist links from an album push artist/{id} with the raw id, the
                            // same form openArtist uses.
                            val openArtist = remember(navController) { { artistId: String -> navController.navigate("artist/$artistId") } }
                            // openMatch goes to matchalbum/{id}, which builds its search model
                            // only after the album has loaded.
                            val openMatch = remember(navController) { { albumId: String -> navController.openMusicMatch(albumId) } }
                            AlbumScreen(
                                model,
                                navigateBack,
                                openTrack,
                                modifier,
                                openArtist,
                                openMatch,
                            )
                        }
                    }
                composable(
                    route = ROUTE_ARTIST,
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val id = requireNotNull(entry.arguments?.getString("id"))
                            // The prefix keeps keys from different routes apart, so album-7 and
                            // artist-7 never name the same model.
                            val key = "artist-$id"
                            val model: ArtistViewModel =
                                viewModel(key = key) { artistViewModel(id, graph, this) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            val openAlbum = remember(navController) { { albumId: String -> navController.navigate("album/$albumId") } }
                            ArtistScreen(
                                model,
                                navigateBack,
                                openAlbum,
                                modifier,
                            )
                        }
                    }
                composable(
                    route = ROUTE_GENRE,
                    arguments = listOf(navArgument(name = "name") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val encoded = requireNotNull(entry.arguments?.getString("name"))
                            // Decoding reverses the RouteKeys.encode done in openGenre, so the
                            // view model and its key get the original genre name.
                            val id = RouteKeys.decode(encoded)
                            val key = "genre-$id"
                            val model: GenreViewModel =
                                viewModel(key = key) { genreViewModel(id, graph, this) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            val openAlbum = remember(navController) { { albumId: String -> navController.navigate("album/$albumId") } }
                            GenreScreen(
                                model,
                                navigateBack,
                                openAlbum,
                                modifier,
                            )
                        }
                    }
                composable(
                    route = ROUTE_PLAYLIST,
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val id = requireNotNull(entry.arguments?.getString("id"))
                            val key = "playlist-$id"
                            val model: PlaylistViewModel =
                                viewModel(key = key) { playlistViewModel(id, graph, this) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            PlaylistScreen(
                                model,
                                navigateBack,
                                modifier,
                            )
                        }
                    }
                composable(
                    route = ROUTE_VIDEO,
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val id = requireNotNull(entry.arguments?.getString("id"))
                            val key = "video-$id"
                            val model: VideoDetailViewModel =
                                viewModel(key = key) { videoDetailViewModel(id, graph, this) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            // Series keys are encoded before they enter the path, matching the
                            // RouteKeys.decode in the series/{key} destination.
                            val openSeries = remember(navController) { { seriesKey: String -> navController.navigate("series/${RouteKeys.encode(seriesKey)}") } }
                            val openMatch = remember(navController) { { target: MatchTarget -> navController.openMatch(target) } }
                            VideoDetailScreen(
                                model,
                                navigateBack,
                                openSeries,
                                modifier,
                                openMatch,
                            )
                        }
                    }
                composable(
                    route = ROUTE_SERIES,
                    arguments = listOf(navArgument(name = "key") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val encoded = requireNotNull(entry.arguments?.getString("key"))
                            // The decoded key becomes both the view model key suffix and the
                            // seriesKey given to seriesViewModel.
                            val id = RouteKeys.decode(encoded)
                            val key = "series-$id"
                            val model: SeriesViewModel =
                                viewModel(key = key) { seriesViewModel(id, graph, this) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            val openVideo = remember(navController) { { videoId: String -> navController.navigate("video/$videoId") } }
                            // openMatch encodes a series key for the same reason as openSeries. The
                            // "matchseries/{key}" destination decodes it.
                            val openMatchSeries = remember(navController) { { target: MatchTarget -> navController.openMatch(target) } }
                            SeriesDetailScreen(
                                model,
                                navigateBack,
                                openVideo,
                                modifier,
                                openMatchSeries,
                            )
                        }
                    }
                // A tela de casamento só abre depois que o item foi carregado; enquanto for nulo, nada é mostrado.
                composable(
                    route = ROUTE_MATCH_MOVIE,
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val id = requireNotNull(entry.arguments?.getString("id"))
                            // collectAsStateWithLifecycle starts from null and collects only while
                            // this entry's lifecycle is at least STARTED. If the flow emits no
                            // video, this destination stays blank.
                            val video = graph.videos.video(id).collectAsStateWithLifecycle(initialValue = null).value
                            if (video != null) {
                                val key = "matchmovie-$id"
                                val model: VideoMatchSearchViewModel =
                                    viewModel(key = key) {
                                        // The title is read only when the keyed model is first
                                        // created. viewModel returns the existing instance for
                                        // this key, so later title emissions do not rebuild the
                                        // model.
                                        VideoMatchSearchViewModel(MatchTarget.Movie(id), video.title, graph.metadataProvider, graph.artworkFetcher, graph.videoMatching, graph.videoMatches, graph.metadataConfigured)
                                    }
                                val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                                // Back and done both pop this entry, returning to the video detail
                                // screen that opened the match search.
                                val onDone: () -> Unit = remember(navController) { { navController.popBackStack() } }
                                VideoMatchSearchScreen(
                                    model,
                                    onBack,
                                    onDone,
                                    modifier,
                                )
                            }
                        }
                    }
                composable(
                    route = ROUTE_MATCH_SERIES,
                    arguments = listOf(navArgument(name = "key") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val encoded = requireNotNull(entry.arguments?.getString("key"))
                            val id = RouteKeys.decode(encoded)
                            // Same pattern as the movie route, using the decoded series key as the
                            // MatchTarget.Series id and the series title as the title argument.
                            val series = graph.videos.series(id).collectAsStateWithLifecycle(initialValue = null).value
                            if (series != null) {
                                val key = "matchseries-$id"
                                val model: VideoMatchSearchViewModel =
                                    viewModel(key = key) {
                                        VideoMatchSearchViewModel(MatchTarget.Series(id), series.title, graph.metadataProvider, graph.artworkFetcher, graph.videoMatching, graph.videoMatches, graph.metadataConfigured)
                                    }
                                val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                                val onDone: () -> Unit = remember(navController) { { navController.popBackStack() } }
                                VideoMatchSearchScreen(
                                    model,
                                    onBack,
                                    onDone,
                                    modifier,
                                )
                            }
                        }
                    }
                composable(
                    route = ROUTE_MATCH_ALBUM,
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val id = requireNotNull(entry.arguments?.getString("id"))
                            // The album is loaded first because musicMatchSearchViewModel reads
                            // its title and artist at creation.
                            val album = graph.library.album(id).collectAsStateWithLifecycle(initialValue = null).value
                            if (album != null) {
                                val key = "matchalbum-$id"
                                val model: MusicMatchSearchViewModel =
                                    viewModel(key = key) { musicMatchSearchViewModel(id, album, graph, this) }
                                val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                                val onDone: () -> Unit = remember(navController) { { navController.popBackStack() } }
                                MusicMatchSearchScreen(
                                    model,
                                    onBack,
                                    onDone,
                                    modifier,
                                )
                            }
                        }
                    }
                composable(
                    route = ROUTE_TRACK,
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val id = requireNotNull(entry.arguments?.getString("id"))
                            val key = "track-$id"
                            val model: TrackDetailViewModel =
                                viewModel(key = key) { trackDetailViewModel(id, graph, this) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            // Album and artist links from a track push raw ids, in the same form
                            // as openAlbum and openArtist.
                            val openAlbum = remember(navController) { { albumId: String -> navController.navigate("album/$albumId") } }
                            val openArtist = remember(navController) { { artistId: String -> navController.navigate("artist/$artistId") } }
                            TrackDetailScreen(
                                model,
                                navigateBack,
                                modifier,
                                openAlbum,
                                openArtist,
                            )
                        }
                    }
            }
        }

    // Home is the start destination, so navigateTab's popUpTo unwinds to it, and Back from a tab's
    // root screen lands on Home.
    NavHost(
        navController = navController,
        startDestination = Destination.Home.route,
        enterTransition = enterTransition,
        exitTransition = exitTransition,
        popEnterTransition = popEnterTransition,
        popExitTransition = popExitTransition,
        builder = builder,
    )
}

/**
 * Builds the detail model for one video from its id and the graph's video catalog, progress,
 * capabilities, player and match stores, passed by name.
 */
internal fun videoDetailViewModel(
    id: String,
    appGraph: AppGraph,
    _creationExtras: CreationExtras,
): VideoDetailViewModel = VideoDetailViewModel(
    id = id,
    video = appGraph.videos,
    progress = appGraph.videoProgress,
    capabilities = appGraph.videoCapabilities,
    playback = appGraph.videoPlayer,
    matches = appGraph.videoMatches,
)

/**
 * The id here is the series key already decoded from the route.
 */
internal fun seriesViewModel(
    id: String,
    appGraph: AppGraph,
    _creationExtras: CreationExtras,
): SeriesViewModel = SeriesViewModel(
    seriesKey = id,
    video = appGraph.videos,
    matches = appGraph.videoMatches,
    playback = appGraph.videoPlayer,
)

/**
 * Seeds the model with the loaded album's title and artist as initialTitle and initialArtist,
 * together with the graph's music metadata provider, artwork fetcher, matcher and match store.
 */
internal fun musicMatchSearchViewModel(
    albumId: String,
    album: Album,
    appGraph: AppGraph,
    _creationExtras: CreationExtras,
): MusicMatchSearchViewModel = MusicMatchSearchViewModel(
    albumId = albumId,
    initialTitle = album.title,
    initialArtist = album.artist,
    provider = appGraph.musicMetadataProvider,
    artwork = appGraph.albumArtworkFetcher,
    matcher = appGraph.musicMatcher,
    matches = appGraph.musicMatches,
)

/**
 * Builds the track detail model from the track id and the graph's library, user data, lyrics and
 * music match stores.
 */
internal fun trackDetailViewModel(
    id: String,
    appGraph: AppGraph,
    _creationExtras: CreationExtras,
): TrackDetailViewModel = TrackDetailViewModel(
    trackId = id,
    library = appGraph.library,
    userData = appGraph.userData,
    lyricsRepository = appGraph.lyrics,
    musicMatches = appGraph.musicMatches,
)

@Composable
private fun AnimatedVisibilityScope.videoPlayerPane(appGraph: AppGraph, session: State<VideoPlayerState>) {
    // VideoSystemUi is composed only while the overlay is visible. It receives whether the current
    // video is landscape, read from the player state on each recomposition.
    VideoSystemUi(landscapeVideo = session.value.isLandscapeVideo)

    // Like the other overlay models, this one belongs to the owner above the NavHost, so reopening
    // the overlay reuses the same instance.
    val vm: VideoPlayerViewModel = viewModel {
        VideoPlayerViewModel(
            playback = appGraph.videoPlayer,
        )
    }
    // The surface lambda receives the modifier VideoPlayerScreen chooses and renders through
    // VideoSurface with the graph's video player as host.
    VideoPlayerScreen(
        viewModel = vm,
        surface = { mod -> VideoSurface(host = appGraph.videoPlayer, modifier = mod) },
        onClose = { appGraph.videoPlayer.close() },
    )
}

@Composable
private fun PermissionGate(onRequest: () -> Unit) {
    // The action only calls the caller's request callback; nothing here rechecks the permission,
    // so the gate clears only when TalnoToApp is recomposed with hasAudioPermission true.
    EmptyState(
        icon = TalnoToIcons.musicNote,
        title = stringResource(R.string.permission_title),
        message = stringResource(R.string.permission_message),
        actionLabel = stringResource(R.string.permission_action),
        onAction = onRequest,
    )
}

@Composable
private fun EmptyLibrary(scanState: ScanState, onScan: () -> Unit, modifier: Modifier,) {
    // While scanning, the screen takes the scanning title and message with no action label. Failed
    // keeps the "none" title but shows the failed message. Any other state gets the "none" title
    // and message with the scan-again label. The onScan callback is passed in every case.
    val scanning = scanState is ScanState.Scanning
    EmptyState(
        icon = TalnoToIcons.musicNote,
        title = stringResource(
            if (scanning) R.string.empty_scanning_title
            else R.string.empty_none_title,
        ),
        message = stringResource(
            when {
                scanning -> R.string.empty_scanning_message
                scanState is ScanState.Failed -> R.string.empty_failed_message
                else -> R.string.empty_none_message
            },
        ),
        actionLabel = if (scanning) null else stringResource(R.string.empty_scan_again),
        onAction = onScan,
        modifier = modifier,
    )
}
