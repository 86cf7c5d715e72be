package app.talnoto.os

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.talnoto.core.model.Album
import app.talnoto.core.model.Series
import app.talnoto.core.model.VideoItem
import app.talnoto.feature.cloud.CloudScreen
import app.talnoto.feature.cloud.CloudViewModel
import app.talnoto.feature.home.DriveScreen
import app.talnoto.feature.home.DriveViewModel
import app.talnoto.feature.library.AlbumScreen
import app.talnoto.feature.library.AlbumViewModel
import app.talnoto.feature.library.ArtistScreen
import app.talnoto.feature.library.ArtistViewModel
import app.talnoto.feature.library.GenreScreen
import app.talnoto.feature.library.GenreViewModel
import app.talnoto.feature.library.MusicMatchSearchScreen
import app.talnoto.feature.library.MusicMatchSearchViewModel
import app.talnoto.feature.library.PlaylistScreen
import app.talnoto.feature.library.PlaylistViewModel
import app.talnoto.feature.library.TrackDetailScreen
import app.talnoto.feature.library.TrackDetailViewModel
import app.talnoto.feature.license.LicenseScreen
import app.talnoto.feature.license.LicenseViewModel
import app.talnoto.feature.radio.RadioScreen
import app.talnoto.feature.radio.RadioViewModel
import app.talnoto.feature.video.MatchTarget
import app.talnoto.feature.video.SeriesDetailScreen
import app.talnoto.feature.video.SeriesViewModel
import app.talnoto.feature.video.VideoDetailScreen
import app.talnoto.feature.video.VideoDetailViewModel
import app.talnoto.feature.video.VideoMatchSearchScreen
import app.talnoto.feature.video.VideoMatchSearchViewModel

/**
 * Hosts every route of the app in one NavHost that starts at Destination.Home. Detail routes carry
 * their id as a String path argument, and each screen gets a modifier that reserves only the
 * bottom inset.
 */
@Composable
private fun TalnoToAppContent(
    navController: NavHostController,
    suppressTransitions: Boolean,
    onSettingsAction: () -> Unit,
    onSettingsSecondaryAction: () -> Unit,
    graph: AppGraph,
    videoItems: State<List<VideoItem>?>,
    seriesMap: State<Map<String, Series>?>,
    albums: State<List<Album>?>,
    driveIntent: MutableState<DriveIntent?>,
    videoOption: Boolean,
    onVideoOption: () -> Unit,
    cleartextBlocking: Boolean,
    onQuit: () -> Unit,
    onChangeUrl: () -> Unit,
    onResetLocal: () -> Unit,
    onApplyConnection: () -> Unit,
    onApplyConnectionValue: () -> Unit,
    onRealHostChange: () -> Unit,
    themeBright: Boolean,
    ramUsage: State<app.talnoto.feature.settings.RamUsage>,
    transitionMillis: Int,
    padding: PaddingValues,
) {
    // Só o espaço inferior é reservado; o resto do padding fica a cargo das telas.
    val modifier = Modifier.padding(bottom = padding.calculateBottomPadding())

    // Com `suppressTransitions`, as transições do grafo resolvem para `None`; senão, é um fade.
    val enterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
        remember(suppressTransitions) {
            {
                // remember keeps the same lambda instance across recompositions. It is rebuilt
                // only when suppressTransitions changes.
                if (suppressTransitions) {
                    EnterTransition.None
                } else {
                    fadeIn(animationSpec = tween(durationMillis = transitionMillis))
                }
            }
        }
    // Kept in remember for the same reason as enterTransition: the lambda is rebuilt only when
    // suppressTransitions changes.
    val exitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
        remember(suppressTransitions) {
            {
                if (suppressTransitions) {
                    ExitTransition.None
                } else {
                    // Exits run at half the enter duration, using integer division: 300 ms gives a
                    // 300 ms fade-in and a 150 ms fade-out, and 301 ms gives 150 ms.
                    fadeOut(animationSpec = tween(durationMillis = transitionMillis / 2))
                }
            }
        }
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
    // Remembered so the navigation graph is not rebuilt on every recomposition. It is rebuilt only
    // when one of these keys changes, so any new value captured inside the destinations must also
    // be added here, or the destinations keep using the first one. Passing the State holders
    // rather than their values keeps those keys stable while the lists load and change.
    val builder: NavGraphBuilder.() -> Unit =
        remember(graph, videoItems, seriesMap, albums, modifier, navController, driveIntent, videoOption, onVideoOption, cleartextBlocking, onQuit, onChangeUrl, onResetLocal, onApplyConnection, onApplyConnectionValue, onRealHostChange, themeBright, onSettingsAction, onSettingsSecondaryAction, ramUsage) {
            {
                composable(route = Destination.Home.route) {
                        Scoped(this) {
                            homeDestination(graph, modifier, navController, driveIntent, videoItems, seriesMap, albums)
                        }
                    }
                composable(route = Destination.Musica.route) {
                        Scoped(this) {
                            musicaDestination(modifier, graph, navController, videoItems, albums)
                        }
                    }
                composable(route = Destination.Video.route) {
                        Scoped(this) {
                            videoDestination(graph, videoOption, onVideoOption, navController, modifier)
                        }
                    }
                composable(route = "license") {
                        Scoped(this) {
                            val model: LicenseViewModel = viewModel { LicenseViewModel(graph.license) }
                            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            LicenseScreen(model, false, onBack, modifier)
                        }
                    }
                composable(route = "cloud") {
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
                composable(route = "drive") {
                        Scoped(this) {
                            val model: DriveViewModel = viewModel { DriveViewModel(graph.playback, graph.navigationDrive) }
                            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            val onMusica: () -> Unit = remember(navController) { { navigate(navController, Destination.Musica.route) } }
                            // Unlike the other callbacks here, this one does not navigate. It only
                            // writes DriveIntent.State into the shared driveIntent.
                            val onDriveState: () -> Unit = remember(driveIntent) { { driveIntent.value = DriveIntent.State } }
                            val onRadio: () -> Unit = remember(navController) { { navigate(navController, Destination.Radio.route) } }
                            DriveScreen(
                                model,
                                onBack,
                                onMusica,
                                onDriveState,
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
                composable(route = Destination.Search.route) {
                        Scoped(this) {
                            searchDestination(graph, modifier, navController, videoItems, seriesMap, albums)
                        }
                    }
                composable(route = Destination.Settings.route) {
                        Scoped(this) {
                            settingsDestination(graph, cleartextBlocking, onQuit, onChangeUrl, onResetLocal, onApplyConnection, onApplyConnectionValue, onRealHostChange, navController, modifier, themeBright, onSettingsAction, onSettingsSecondaryAction, ramUsage)
                        }
                    }
                composable(
                    route = "album/{id}",
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            // The argument is declared as a non-null String, so it should always
                            // be present. If it is missing, requireNotNull throws
                            // IllegalArgumentException instead of opening the screen with no id.
                            val arguments = requireNotNull(entry.arguments?.getString("id"))
                            // Chave por id: cada entrada da rota ganha o seu próprio ViewModel.
                            val id = "album-$arguments"
                            // viewModel returns the existing instance for this key and skips the
                            // factory, so the id has to be part of the key. Otherwise a different
                            // id would be served the ViewModel built for the earlier one.
                            val model: AlbumViewModel =
                                viewModel(key = id) { graph.albumViewModel(arguments) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            // Every call pushes a new entry, so going album, track, album again
                            // stacks separate entries, each with its own ViewModel.
                            val openTrack = remember(navController) { { trackId: String -> navController.navigate("track/$trackId") } }
                            val openArtist = remember(navController) { { artistId: String -> navController.navigate("artist/$artistId") } }
                            val openMatch = remember(navController) { { albumId: String -> navController.navigate("matchalbum/$albumId") } }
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
                    route = "artist/{id}",
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val arguments = requireNotNull(entry.arguments?.getString("id"))
                            val id = "artist-$arguments"
                            val model: ArtistViewModel =
                                viewModel(key = id) { graph.artistViewModel(arguments) }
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
                    route = "genre/{name}",
                    arguments = listOf(navArgument(name = "name") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val arguments = requireNotNull(entry.arguments?.getString("name"))
                            // The genre name is decoded before use, so callers must encode it with
                            // RouteKeys.encode when building "genre/{name}". The ViewModel key and
                            // the genreViewModel call both receive the decoded name.
                            val id = RouteKeys.decode(arguments)
                            val key = "genre-$id"
                            val model: GenreViewModel =
                                viewModel(key = key) { graph.genreViewModel(id) }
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
                    route = "playlist/{id}",
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val arguments = requireNotNull(entry.arguments?.getString("id"))
                            val id = "playlist-$arguments"
                            val model: PlaylistViewModel =
                                viewModel(key = id) { graph.playlistViewModel(arguments) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            PlaylistScreen(
                                model,
                                navigateBack,
                                modifier,
                            )
                        }
                    }
                composable(
                    route = "video/{id}",
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val arguments = requireNotNull(entry.arguments?.getString("id"))
                            val id = "video-$arguments"
                            val model: VideoDetailViewModel =
                                viewModel(key = id) { graph.videoDetailViewModel(arguments) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            // Unlike the album, track and video ids, the series key is encoded
                            // before it goes into the route. It is decoded again in the
                            // "series/{key}" and "matchseries/{key}" destinations.
                            val openSeries = remember(navController) { { seriesKey: String -> navController.navigate("series/${RouteKeys.encode(seriesKey)}") } }
                            val openMatch = remember(navController) { { videoId: String -> navController.navigate("matchmovie/$videoId") } }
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
                    route = "series/{key}",
                    arguments = listOf(navArgument(name = "key") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val arguments = requireNotNull(entry.arguments?.getString("key"))
                            // The key arrives encoded because openSeries and openMatchSeries build
                            // the route with RouteKeys.encode, and this decode must stay paired
                            // with them. The ViewModel key and the lookup both use the decoded
                            // value.
                            val id = RouteKeys.decode(arguments)
                            val key = "series-$id"
                            val model: SeriesViewModel =
                                viewModel(key = key) { graph.seriesViewModel(id) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                            val openVideo = remember(navController) { { videoId: String -> navController.navigate("video/$videoId") } }
                            // Encoded for the same reason as openSeries. The "matchseries/{key}"
                            // destination decodes it.
                            val openMatchSeries = remember(navController) { { seriesKey: String -> navController.navigate("matchseries/${RouteKeys.encode(seriesKey)}") } }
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
                    route = "matchmovie/{id}",
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val arguments = requireNotNull(entry.arguments?.getString("id"))
                            // Until the flow emits, the value is null and nothing is shown. If the
                            // flow emits null, for example because no video has this id, the
                            // screen stays empty and no ViewModel is created.
                            val viewState = graph.videos.video(arguments).collectAsStateWithLifecycle(initialValue = null).value
                            if (viewState != null) {
                                val id = "matchmovie-$arguments"
                                val model: VideoMatchSearchViewModel =
                                    viewModel(key = id) {
                                        // The title is read only when the factory runs, which
                                        // happens once per key in this back stack entry. A later
                                        // title change does not reach a ViewModel that already
                                        // exists.
                                        VideoMatchSearchViewModel(MatchTarget.Movie(arguments), viewState.title, graph.metadataProvider, graph.artworkFetcher, graph.videoMatcher, graph.videoMatches, graph.metadataConfigured)
                                    }
                                val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                                // Both finishing and backing out pop this entry, so the match
                                // screen always returns to the screen that opened it.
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
                    route = "matchseries/{key}",
                    arguments = listOf(navArgument(name = "key") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val arguments = requireNotNull(entry.arguments?.getString("key"))
                            val id = RouteKeys.decode(arguments)
                            // Same pattern as "matchmovie": the screen and its ViewModel appear
                            // only once the series flow has emitted a non-null value. The title is
                            // taken once, when the ViewModel is first created.
                            val series = graph.videos.series(id).collectAsStateWithLifecycle(initialValue = null).value
                            if (series != null) {
                                val key = "matchseries-$id"
                                val model: VideoMatchSearchViewModel =
                                    viewModel(key = key) {
                                        VideoMatchSearchViewModel(MatchTarget.Series(id), series.title, graph.metadataProvider, graph.artworkFetcher, graph.videoMatcher, graph.videoMatches, graph.metadataConfigured)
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
                    route = "matchalbum/{id}",
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val arguments = requireNotNull(entry.arguments?.getString("id"))
                            val library = graph.library.album(arguments).collectAsStateWithLifecycle(initialValue = null).value
                            if (library != null) {
                                val id = "matchalbum-$arguments"
                                val model: MusicMatchSearchViewModel =
                                    viewModel(key = id) { graph.musicMatchViewModel(arguments, library) }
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
                    route = "track/{id}",
                    arguments = listOf(navArgument(name = "id") { type = NavType.StringType }),
                ) { entry ->
                        Scoped(this) {
                            val arguments = requireNotNull(entry.arguments?.getString("id"))
                            val id = "track-$arguments"
                            val model: TrackDetailViewModel =
                                viewModel(key = id) { graph.trackDetailViewModel(arguments) }
                            val navigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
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

    // startDestination must name a route registered in builder, which is Destination.Home here.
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
