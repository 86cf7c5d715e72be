package app.talnoto.os

import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import app.talnoto.core.data.music.PreparationUi
import app.talnoto.core.designsystem.LocalSharedTransitionScope
import app.talnoto.core.model.ScanState
import app.talnoto.feature.video.MatchTarget

private fun elapsedMs(state: MutableLongState): Long = state.longValue

private fun isPlayerVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setPlayerVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

/**
 * Navigates to [route], popping back to the start destination with its state saved,
 * as a single top instance with restored state.
 */
private fun NavHostController.navigateTab(route: String) {
    navigate(route) {
        // Popping to the start destination with saveState keeps at most one tab above it and
        // stores the left tab's back stack. restoreState below brings that stack back when the tab
        // is chosen again.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        // Reselecting the tab already on top reuses that entry instead of pushing a duplicate.
        launchSingleTop = true
        restoreState = true
    }
}

private fun openNowPlaying(playerVisible: MutableState<Boolean>) {
    // Now playing is a visibility flag rather than a route, so opening it leaves the back stack
    // unchanged.
    setPlayerVisible(playerVisible, true)
}

private fun NavHostController.openAlbum(albumId: String) = navigate("album/$albumId")
private fun NavHostController.openArtist(artistId: String) = navigate("artist/$artistId")
private fun NavHostController.openPlaylist(playlistId: String) = navigate("playlist/$playlistId")
/**
 * Genre names and series keys go through RouteKeys.encode before becoming a route segment, while
 * album, artist, playlist, video and track ids are inserted as they are.
 */
private fun NavHostController.openGenre(genre: String) = navigate("genre/${RouteKeys.encode(genre)}")

private fun NavHostController.openSettings() = navigate(Destination.Settings.route) {
    // Opening Settings while it is already on top does not stack a second copy.
    launchSingleTop = true
}

private fun NavHostController.openVideo(videoId: String) = navigate("video/$videoId")
private fun NavHostController.openSeries(seriesKey: String) = navigate("series/${RouteKeys.encode(seriesKey)}")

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
    // A null song count means unknown and falls through to content, while a null video count
    // counts as zero. So (0, null) shows the empty state, but (null, 0) shows content.
    if (songCount.value == 0 && (videoCount.value ?: 0) == 0) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            title()
            EmptyLibrary(scanState.value, onScan = { graph.scheduleScan(0L) }, Modifier)
        }
    } else {
        content()
    }
}

/** Provides [sharedTransitionScope] as [LocalSharedTransitionScope] around the app content. */
@Composable
private fun SharedTransitionContent(
    showPlayer: Boolean,
    showSearch: Boolean,
    preparationUi: PreparationUi,
    elapsedMillis: MutableLongState,
    playerVisible: MutableState<*>,
    graph: AppGraph,
    route: String,
    navController: NavHostController,
    onBack: () -> Unit,
    onSearch: () -> Unit,
    searchState: State<*>,
    libraryState: State<*>,
    queueState: State<*>,
    isEnabled: Boolean,
    onNavigate: () -> Unit,
    isCompact: Boolean,
    onAction3: () -> Unit,
    onAction4: () -> Unit,
    onAction5: () -> Unit,
    onAction6: () -> Unit,
    onAction7: () -> Unit,
    onAction8: () -> Unit,
    isOffline: Boolean,
    statusState: State<*>,
    flags: Int,
    titleState: State<*>,
    sharedTransitionScope: SharedTransitionScope,
) {
    // Descendants that read LocalSharedTransitionScope get this scope for their shared-element
    // transitions.
    CompositionLocalProvider(LocalSharedTransitionScope provides sharedTransitionScope) {
        TalnoToAppLambda25_0(
            showPlayer, showSearch, preparationUi, elapsedMillis, playerVisible, graph, route, navController,
            onBack, onSearch, searchState, libraryState, queueState, isEnabled, onNavigate, isCompact,
            onAction3, onAction4, onAction5, onAction6, onAction7, onAction8, isOffline, statusState, flags,
            titleState
        )
    }
}
