/*
 * Full-screen video player that draws a caller-supplied video surface, places a transparent tap
 * layer over it, and on top shows either an error layer or a controls overlay. Playback state is
 * read from the view model, and every control action is sent back to it through seekBy,
 * togglePlayPause, seekTo or pause. The overlay's visibility is local state. A timer effect hides
 * the overlay during playback, and the interactions counter restarts that timer on each tap, seek,
 * play/pause or slider drag. When the lifecycle stops, playback is paused.
 */
package app.talnoto.feature.video

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.formatDuration
import app.talnoto.core.model.VideoKind
import app.talnoto.core.model.VideoPlayerState
import kotlinx.coroutines.delay

/**
 * Seek step in milliseconds, passed to seekBy with a sign: negative for the rewind button,
 * positive for the forward button.
 */
private const val SEEK_MS = 10_000L
/**
 * Time the overlay stays up while playing before the effect below hides it, counted from the
 * latest change of any effect key.
 */
private const val CONTROLS_TIMEOUT_MS = 3_500L

/**
 * Lecteur plein écran. Les commandes disparaissent après quelques secondes pendant la lecture
 * et réapparaissent au tap.
 */
@Composable
fun VideoPlayerScreen(
    viewModel: VideoPlayerViewModel,
    surface: @Composable (Modifier) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // updates stop while the screen is not started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Saveable, so whether the overlay is shown survives configuration changes. The interaction
    // counter below is plain remember because only its changes matter.
    var controlsVisible by rememberSaveable { mutableStateOf(true) }
    // The value itself is never read. It only serves as an effect key, and each increment cancels
    // the running hide timer and starts a new one.
    var interactions by remember { mutableIntStateOf(0) }

    // Pauses playback each time the lifecycle owner reaches ON_STOP. Nothing resumes it
    // automatically.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        viewModel.pause()
    }
    // Relaunched whenever visibility, playing state or the counter changes. For example, if the
    // overlay is shown at 0 s and a seek at 2 s bumps the counter, the overlay hides at 5.5 s.
    // While paused the body does nothing, so the controls stay up.
    LaunchedEffect(controlsVisible, state.isPlaying, interactions) {
        if (controlsVisible && state.isPlaying) {
            delay(CONTROLS_TIMEOUT_MS)
            controlsVisible = false
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .testTag("video-player"),
    ) {
        // Drawn first so the tap layer and overlay sit above the video.
        surface(Modifier.fillMaxSize())
        // Full-screen click target with no ripple that toggles the overlay. Controls are drawn
        // later and sit above it, so their own clickables handle taps in their areas first.
        Box(
            Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {
                    controlsVisible = !controlsVisible
                    interactions++
                },
        )
        // An error takes precedence, and the controls are not shown while state.error is non-null,
        // whatever controlsVisible says.
        if (state.error != null) {
            ErrorLayer(onClose)
        } else if (controlsVisible) {
            Controls(
                state = state,
                model = viewModel,
                onClose = onClose,
                onInteract = { interactions++ },
            )
        }
    }
}

@Composable
private fun ErrorLayer(onClose: () -> Unit) {
    // Centered message and close button. safeDrawingPadding keeps them clear of system bars and
    // cutouts.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        NeoIcon(
            TalnoToIcons.video,
            null,
            Modifier.size(48.dp),
            MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            stringResource(R.string.player_error_title),
            Modifier.padding(top = 12.dp),
            style = TalnoToType.heroTitle,
            textAlign = TextAlign.Center,
        )
        Text(
            stringResource(R.string.player_error_message),
            Modifier.padding(top = 4.dp, bottom = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = TalnoToType.body,
            textAlign = TextAlign.Center,
        )
        // Same onClose callback as the back arrow in the controls overlay.
        NeoButton(
            stringResource(R.string.player_close),
            onClick = onClose,
            style = NeoButtonStyle.Secondary,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Controls(
    state: VideoPlayerState,
    model: VideoPlayerViewModel,
    onClose: () -> Unit,
    onInteract: () -> Unit,
) {
    // May be null, in which case the title line is empty.
    val item = state.item
    // Kept at 1 or more so the slider range 0..duration never collapses to 0..0 while the duration
    // is zero or unknown. For example, a durationMs of 0 gives the range 0..1.
    val duration = state.durationMs.coerceAtLeast(1L)
    // Non-null only during a drag. It holds the finger's value so that position updates from
    // playback don't pull the thumb back mid-drag.
    var dragPosition by remember { mutableStateOf<Float?>(null) }
    // Clamped into the slider range. For example, positionMs 125000 with durationMs 120000 shows
    // 120000.
    val sliderPosition = (dragPosition ?: state.positionMs.toFloat()).coerceIn(0f, duration.toFloat())
    // Resolved here because the semantics lambda below is not composable and cannot call
    // stringResource.
    val progressLabel = stringResource(R.string.player_progress)

    Box(Modifier.fillMaxSize()) {
        // Top scrim that darkens behind the title row. The bottom scrim below does the same for
        // the slider and time labels.
        Box(
            Modifier
                .fillMaxWidth()
                .height(140.dp)
                .align(Alignment.TopCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Black.copy(alpha = 0.75f), Color.Transparent),
                    ),
                ),
        )
        Box(
            Modifier
                .fillMaxWidth()
                .height(180.dp)
                .align(Alignment.BottomCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f)),
                    ),
                ),
        )
        // Three bands: the top bar, a weighted middle area holding the transport buttons, and the
        // slider section at the bottom.
        Column(
            Modifier
                .fillMaxSize()
                .safeDrawingPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NeoIconButton(
                    TalnoToIcons.arrowBack,
                    stringResource(R.string.player_close),
                    onClose,
                )
                // Episodes show the series title and episode code joined by " · ", with null parts
                // dropped, so a missing code leaves only the series title. Other kinds show the
                // item's own title.
                val title = item?.let {
                    if (it.kind == VideoKind.Episode) {
                        listOfNotNull(
                            it.seriesTitle,
                            it.episodeCode,
                        ).joinToString(" · ")
                    } else {
                        it.title
                    }
                }.orEmpty()
                Text(
                    title,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    style = TalnoToType.label,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(28.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each transport action calls the view model first and then onInteract, so the
                    // overlay stays up for another full timeout after it.
                    SeekButton(
                        TalnoToIcons.rewind,
                        stringResource(R.string.player_back_10),
                    ) {
                        model.seekBy(-SEEK_MS)
                        onInteract()
                    }
                    // The icon and its description follow state.isPlaying, so they switch only
                    // once the view model reports the new state, not at the moment of the tap.
                    Box(
                        modifier = Modifier
                            .size(72.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.10f))
                            .border(1.dp, Color.White.copy(alpha = 0.30f), CircleShape)
                            .clickable(role = Role.Button) {
                                model.togglePlayPause()
                                onInteract()
                            }
                            .testTag("video-play-pause"),
                        contentAlignment = Alignment.Center,
                    ) {
                        NeoIcon(
                            if (state.isPlaying) TalnoToIcons.pause else TalnoToIcons.play,
                            stringResource(
                                if (state.isPlaying) R.string.player_pause else R.string.player_play,
                            ),
                            Modifier.size(34.dp),
                            MaterialTheme.colorScheme.onSurface,
                        )
                    }
                    SeekButton(
                        TalnoToIcons.forward,
                        stringResource(R.string.player_forward_10),
                    ) {
                        model.seekBy(SEEK_MS)
                        onInteract()
                    }
                }
            }
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Dragging only stores the value and restarts the hide timer. A single seekTo,
                // truncated to whole milliseconds, is sent when the drag finishes, and clearing
                // dragPosition returns the slider to following playback. While dragging, the track
                // thickens from 4 to 6 dp and the thumb grows from 12 to 18 dp.
                Slider(
                    value = sliderPosition,
                    onValueChange = {
                        dragPosition = it
                        onInteract()
                    },
                    valueRange = 0f..duration.toFloat(),
                    onValueChangeFinished = {
                        dragPosition?.let { model.seekTo(it.toLong()) }
                        dragPosition = null
                    },
                    modifier = Modifier.semantics { contentDescription = progressLabel },
                    track = { sliderState ->
                        SliderDefaults.Track(
                            sliderState = sliderState,
                            modifier = Modifier.height(if (dragPosition == null) 4.dp else 6.dp),
                            colors = SliderDefaults.colors(
                                activeTrackColor = MaterialTheme.colorScheme.primary,
                                inactiveTrackColor = Color.White.copy(alpha = 0.20f),
                            ),
                            drawStopIndicator = null,
                            thumbTrackGapSize = 0.dp,
                        )
                    },
                    thumb = {
                        Box(
                            Modifier
                                .size(if (dragPosition == null) 12.dp else 18.dp)
                                .background(MaterialTheme.colorScheme.onSurface, CircleShape),
                        )
                    },
                )
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Taken from sliderPosition, so both labels show the dragged time during a
                    // drag. Because the position is clamped to at most duration, the remaining
                    // time is never negative. For example, duration 90000 and position 30000 show
                    // 30000 elapsed and 60000 remaining.
                    val position = sliderPosition.toLong()
                    Text(
                        formatDuration(position),
                        style = TalnoToType.tech,
                    )
                    // Flexible spacer that pushes the remaining-time label to the right edge.
                    Box(Modifier.weight(1f))
                    Text(
                        "-" + formatDuration(duration - position),
                        style = TalnoToType.tech,
                    )
                }
            }
        }
    }
}

/**
 * Circular clickable icon with a caption. The caption is the same player_seconds_10 string for
 * both directions, and only the icon and its content description tell rewind and forward apart.
 */
@Composable
private fun SeekButton(
    vector: ImageVector,
    description: String,
    onClick: () -> Unit,
) {
    Column(
        Modifier
            .clip(CircleShape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        NeoIcon(
            vector,
            description,
            Modifier.size(28.dp),
            MaterialTheme.colorScheme.onSurface,
        )
        Text(
            stringResource(R.string.player_seconds_10),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = TalnoToType.micro,
        )
    }
}
