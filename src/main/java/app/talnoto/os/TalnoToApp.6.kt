package app.talnoto.os

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.talnoto.core.designsystem.ScreenTitle
import app.talnoto.core.model.ScanState
import app.talnoto.feature.library.LibraryScreen
import app.talnoto.feature.library.LibraryViewModel
import app.talnoto.feature.video.VideoLibraryScreen
import app.talnoto.feature.video.VideoLibraryViewModel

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
        0 -> {
            // Scan state is read only in this branch, so scan progress recomposes this route only
            // while the empty state is showing, never while the library is.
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
                    // The factory runs only when this owner has no stored LibraryViewModel yet;
                    // later recompositions reuse that instance, so the graph dependencies are
                    // captured once.
                    LibraryViewModel(
                        library = graph.library,
                        playback = graph.playback,
                        playlistRepository = graph.playlists,
                        preferences = graph.libraryPreferences,
                    )
                },
                navController::openBrowseList,
                navController::openAlbum,
                navController::openPlaylist,
                modifier,
                navController::openTrackList,
            )
    }
}

@Composable
private fun videoRoute(
    graph: AppGraph,
    navController: NavHostController,
    showBack: Boolean,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    VideoLibraryScreen(
        viewModel {
            // The same rule applies here: VideoLibraryViewModel is built once per owner and reused
            // across recompositions.
            VideoLibraryViewModel(video = graph.videos)
        },
        showBack,
        onBack,
        navController::openVideoCollection,
        navController::playVideo,
        modifier,
    )
}
