package app.talnoto.os

import android.content.pm.ActivityInfo
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.talnoto.core.playback.VideoPlayerHost

/**
 * The Media3 [PlayerView] surface for video, bound to the host's current player and detached
 * from it on release.
 */
@Composable
fun VideoSurface(
    host: VideoPlayerHost,
    modifier: Modifier = Modifier,
) {
    // Each new player from the host recomposes this and rebinds the view through update; onRelease
    // clears it so the view stops holding the player.
    val player by host.player.collectAsStateWithLifecycle()
    AndroidView(
        factory = { context ->
            PlayerView(context).apply {
                useController = false
                // Black shutter before the first frame.
                setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                // FIT keeps the video's aspect ratio, leaving black bars rather than cropping.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                setShutterBackgroundColor(0xFF000000.toInt())
            }
        },
        update = { it.player = player },
        onRelease = { it.player = null },
        modifier = modifier,
    )
}

/**
 * Puts the host activity into (and, on dispose, out of) full-screen immersive mode, with a
 * landscape orientation lock when [landscapeVideo] is set. A no-op if not in an activity context.
 */
@Composable
fun VideoSystemUi(landscapeVideo: Boolean) {
    val view = LocalView.current
    val activity = LocalActivity.current
    // Keyed on landscapeVideo, so a change disposes (showing bars, clearing the lock) and then
    // reapplies.
    DisposableEffect(landscapeVideo) {
        val window = activity?.window
        // Null outside an activity, which makes every following step a no-op.
        val controller = window?.let { WindowCompat.getInsetsController(it, view) }
        controller?.apply {
            // A swipe reveals the bars only briefly; they hide again by themselves.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
        activity?.requestedOrientation =
            if (landscapeVideo) {
                // Either landscape direction, following the sensor.
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        onDispose {
            controller?.show(WindowInsetsCompat.Type.systemBars())
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
