/*
 * Shows the current track in a picture-in-picture window and turns the window's three buttons into
 * playback calls. Each button sends a broadcast to this app's package. The receiver registered in
 * onCreate maps that action to previous, togglePlayPause or next on the graph's player, and
 * onDestroy unregisters it. The window parameters are built in onCreate and rebuilt whenever
 * isPlaying flips, so the middle button shows play or pause; onResume uses them to enter
 * picture-in-picture.
 */
package app.talnoto.os

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.designsystem.LocalArtworkProvider
import app.talnoto.core.designsystem.TalnoToTheme
import app.talnoto.feature.home.DriveMiniPlayer

/**
 * Drive mode's mini player: the playing track in a picture-in-picture window over the navigation app,
 * with previous, play or pause and next as its window actions.
 */
class PipActivity : ComponentActivity() {

    /**
     * Looked up on each use from the application object, which holds the single graph.
     */
    private val graph: AppGraph
        get() = (application as TalnoToApplication).graph

    /** The window's parameters, rebuilt when the player starts or stops. */
    internal lateinit var pipParams: PictureInPictureParams
        private set

    /**
     * Intents with any other action are ignored.
     */
    private val actions = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_PREVIOUS -> graph.playback.previous()
                ACTION_PLAY_PAUSE -> graph.playback.togglePlayPause()
                ACTION_NEXT -> graph.playback.next()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter().apply { listOf(ACTION_PREVIOUS, ACTION_PLAY_PAUSE, ACTION_NEXT).forEach(::addAction) }
        // Not exported, so only broadcasts from inside the app reach it; the buttons' intents name
        // this package.
        ContextCompat.registerReceiver(this, actions, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // Built from the current state before any composition runs, since onResume enters
        // picture-in-picture with it.
        pipParams = params(graph.playback.state.value.isPlaying)
        setContent {
            val state by graph.playback.state.collectAsStateWithLifecycle()
            // Keyed on isPlaying alone: a track change keeps the buttons, while a play or pause
            // flip rebuilds them and hands them to the open window.
            LaunchedEffect(state.isPlaying) {
                pipParams = params(state.isPlaying)
                setPictureInPictureParams(pipParams)
            }
            val track = state.current
            CompositionLocalProvider(LocalArtworkProvider provides graph.artwork) {
                TalnoToTheme {
                    // With no current track all three values are null; otherwise the subtitle
                    // reads artist · album.
                    DriveMiniPlayer(track?.title, track?.let { "${it.artist} · ${it.album}" }, track?.artwork)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume outside picture-in-picture goes back into it, so the activity does not stay
        // full screen.
        if (!isInPictureInPictureMode) enterPictureInPictureMode(pipParams)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(actions)
        super.onDestroy()
    }

    /**
     * Always three buttons, in the order previous, play or pause, next.
     */
    private fun params(playing: Boolean): PictureInPictureParams = PictureInPictureParams.Builder()
        .setActions(
            listOf(
                action(ACTION_PREVIOUS, R.drawable.ic_pip_previous, R.string.pip_previous),
                if (playing) action(ACTION_PLAY_PAUSE, R.drawable.ic_pip_pause, R.string.pip_pause)
                else action(ACTION_PLAY_PAUSE, R.drawable.ic_pip_play, R.string.pip_play),
                action(ACTION_NEXT, R.drawable.ic_pip_next, R.string.pip_next),
            ),
        )
        .build()

    private fun action(name: String, icon: Int, label: Int): RemoteAction {
        val text = getString(label)
        val intent = Intent(name).setPackage(packageName)
        return RemoteAction(
            Icon.createWithResource(this, icon), text, text,
            PendingIntent.getBroadcast(this, name.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE),
        )
    }

    private companion object {
        const val ACTION_PREVIOUS = "app.talnoto.pip.PREVIOUS"
        const val ACTION_PLAY_PAUSE = "app.talnoto.pip.PLAY_PAUSE"
        const val ACTION_NEXT = "app.talnoto.pip.NEXT"
    }
}
