package app.talnoto.os

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import app.talnoto.core.data.video.VideoPlaybackRepository
import app.talnoto.core.designsystem.EmptyState
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.model.Album
import app.talnoto.core.model.ScanState
import app.talnoto.core.model.VideoPlayerState
import app.talnoto.feature.library.MusicMatchSearchViewModel
import app.talnoto.feature.library.TrackDetailViewModel
import app.talnoto.feature.video.SeriesViewModel
import app.talnoto.feature.video.VideoDetailViewModel
import app.talnoto.feature.video.VideoPlayerScreen
import app.talnoto.feature.video.VideoPlayerViewModel

private fun videoDetailViewModel(
    id: String,
    appGraph: AppGraph,
    _creationExtras: CreationExtras,
): VideoDetailViewModel = VideoDetailViewModel(
    id = id,
    video = appGraph.videos,
    progress = appGraph.videoProgress,
    capabilities = appGraph.videoCapabilities,
    playback = appGraph.videoPlayer as VideoPlaybackRepository,
    matches = appGraph.videoMatches,
)

private fun seriesViewModel(
    id: String,
    appGraph: AppGraph,
    _creationExtras: CreationExtras,
): SeriesViewModel = SeriesViewModel(
    seriesKey = id,
    video = appGraph.videos,
    matches = appGraph.videoMatches,
    playback = appGraph.videoPlayer as VideoPlaybackRepository,
)

private fun musicMatchSearchViewModel(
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

private fun trackDetailViewModel(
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
    // Reading session.value here makes the system UI mode follow each change of the landscape
    // flag.
    VideoSystemUi(immersive = session.value.isLandscapeVideo)

    // The factory lambda runs only when no VideoPlayerViewModel is stored for this owner yet, so
    // later recompositions reuse the first instance and its playback reference.
    val vm: VideoPlayerViewModel = viewModel {
        VideoPlayerViewModel(
            playback = appGraph.videoPlayer as VideoPlaybackRepository,
        )
    }
    VideoPlayerScreen(
        viewModel = vm,
        surface = { mod -> VideoSurface(player = appGraph.videoPlayer, modifier = mod) },
        onClose = { appGraph.videoPlayer.close() },
    )
}

@Composable
private fun PermissionGate(onRequest: () -> Unit) {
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
    // Scanning is tested before Failed, so an in-progress scan always shows the scanning text.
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
