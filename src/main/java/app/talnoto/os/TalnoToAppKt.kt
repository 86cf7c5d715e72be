package app.talnoto.os

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.talnoto.core.data.music.PreparationUi
import app.talnoto.feature.nowplaying.NowPlayingScreen
import app.talnoto.feature.nowplaying.NowPlayingViewModel

@Composable
private fun talnoToContent(
  isTv: Boolean,
  videoOpen: Boolean,
  preparation: PreparationUi?,
  snoozedPreparationAt: MutableLongState,
  nowPlayingOpenState: MutableState<Boolean>,
  graph: AppGraph,
  initialRoute: String,
  navController: NavHostController,
  openNowPlaying: () -> Unit,
  goToPlaylist: () -> Unit,
  finishPairing: State<PairingResponse?>,
  pairingUrl: State<PairingUrlUi?>,
  pairingError: State<PairingError?>,
  discovering: Boolean,
  onDiscoverCandidates: () -> Unit,
  pairing: Boolean,
  onForgetServer: () -> Unit,
  onVideoPictureInPicture: () -> Unit,
  onThrowCapability: () -> Unit,
  onRetryVideo: () -> Unit,
  onPickCastDevice: () -> Unit,
  onStopVideoCast: () -> Unit,
  casting: Boolean,
  throwSession: State<ThrowSession?>,
  layoutMode: Int,
  videoOverlay: State<Overlay?>,
) {
  // Shared root surface: one app-hosted background behind every route.
  Box(
    modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    contentAlignment = Alignment.TopStart,
  ) {
    // Zero content insets mean the padding passed to the body reflects only the bottom bar, not
    // system bars.
    Scaffold(
      bottomBar = { scaffoldContent(isTv, initialRoute, navController, nowPlayingOpenState, graph) },
      containerColor = MaterialTheme.colorScheme.background,
      contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
      scaffoldBody(
        navController,
        isTv,
        openNowPlaying,
        goToPlaylist,
        graph,
        finishPairing,
        pairingUrl,
        pairingError,
        nowPlayingOpenState,
        discovering,
        onDiscoverCandidates,
        pairing,
        onForgetServer,
        onVideoPictureInPicture,
        onThrowCapability,
        onRetryVideo,
        onPickCastDevice,
        onStopVideoCast,
        casting,
        throwSession,
        layoutMode,
        padding,
      )
    }

    // Full Now Playing sheet over the scaffold; shown and hidden without
    // animation on TV.
    val nowPlayingOpen = nowPlayingOpenState.value
    // Slides in from an eighth of the sheet's height; on an 800 px sheet it starts 100 px low. The
    // fade ends 80 ms before the slide does.
    AnimatedVisibility(
      visible = nowPlayingOpen,
      enter = if (isTv) EnterTransition.None else
        fadeIn(animationSpec = tween(durationMillis = 260)) +
          slideInVertically(animationSpec = tween(durationMillis = 340)) { full -> full / 8 },
      exit = if (isTv) ExitTransition.None else
        fadeOut(animationSpec = tween(durationMillis = 220)) +
          slideOutVertically(animationSpec = tween(durationMillis = 300)) { full -> full / 8 },
    ) {
      Scoped(this) {
        // The factory runs only when the current owner holds no NowPlayingViewModel yet. Otherwise
        // the existing instance is returned and these graph values are not read again.
        val viewModel: NowPlayingViewModel = viewModel {
          NowPlayingViewModel(
            graph.playback,
            graph.userData,
            graph.playbackPreferences,
            graph.volumeControl,
          )
        }
        // Dismiss only clears the flag; the exit animation still plays before the screen leaves
        // composition.
        NowPlayingScreen(
          model = viewModel,
          onDismiss = { nowPlayingOpenState.value = false },
          modifier = Modifier.testTag("now-playing"),
        )
      }
    }

    // Video overlay; fades in and out except on TV.
    AnimatedVisibility(
      visible = videoOpen,
      enter = if (isTv) EnterTransition.None else fadeIn(animationSpec = tween(durationMillis = 200)),
      exit = if (isTv) ExitTransition.None else fadeOut(animationSpec = tween(durationMillis = 150)),
    ) {
      animatedOverlayContent(graph, videoOverlay, this)
    }
    // Later children of the Box draw on top, so this overlay covers both the video and Now
    // Playing.
    if (preparation != null) {
      LibraryPreparationOverlay(
        preparation = preparation,
        onSnooze = { snoozedPreparationAt.longValue = preparation.startedAtMs },
      )
    }

    // Back closes Now Playing (unless video is on top), closes the video
    // overlay, or snoozes the library preparation overlay.
    key(nowPlayingOpen, videoOpen, preparation != null) {
      // The key re-registers all three handlers whenever one of these flags changes. The back
      // dispatcher favours the last-added enabled handler, so preparation wins over video, and
      // video wins over Now Playing.
      BackHandler(enabled = nowPlayingOpen && !videoOpen) {
        nowPlayingOpenState.value = false
      }
      BackHandler(enabled = videoOpen) {
        graph.videoPlayer.close()
      }
      // Snoozing stores this preparation's start time rather than the current time.
      BackHandler(enabled = preparation != null) {
        preparation?.let { value -> snoozedPreparationAt.longValue = value.startedAtMs }
      }
    }
  }
}
