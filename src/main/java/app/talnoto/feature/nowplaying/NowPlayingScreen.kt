/*
 * Builds the full-screen player from one NowPlayingUiState collected from the view model. A top
 * bar with a close button is always shown. Without a track, an empty state replaces everything
 * else. With a track, one LazyColumn holds the player panel, a tab row, and the items of whichever
 * sheet page is chosen. All user actions go straight to view model methods. Two pieces of state
 * live in the composition: the chosen sheet, and the queue position whose action menu is open. The
 * menu dialog is drawn after the Column, so it sits over the list.
 */
package app.talnoto.feature.nowplaying

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeDown
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.designsystem.ActionDialog
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.EmptyState
import app.talnoto.core.designsystem.MenuAction
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.NeoTabs
import app.talnoto.core.designsystem.StarRating
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.asString
import app.talnoto.core.designsystem.formatDateTime
import app.talnoto.core.designsystem.formatDuration
import app.talnoto.core.model.PlayerState
import app.talnoto.core.model.RepeatMode
import app.talnoto.core.model.Track

/**
 * The full player: artwork, title, position, transport, fade, mixer volume, rating and favourite,
 * then the [Sheet] pages (lyrics, queue, info) under tabs.
 */
@Composable
fun NowPlayingScreen(
    model: NowPlayingViewModel,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole screen recomposes from this one snapshot. The panel, the queue and the menu
    // therefore always read the same player state.
    val ui by model.uiState.collectAsStateWithLifecycle()
    // Saved across configuration changes, so the chosen page survives rotation. A fresh screen
    // opens on the queue.
    var sheet by rememberSaveable { mutableStateOf(Sheet.Queue) }
    // A null value means no menu is open. This uses plain remember, so an open menu does not
    // survive recreation of the activity.
    val menuIndex = remember { mutableStateOf<Int?>(null) }
    Column(modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 8.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NeoIconButton(icon = TalnoToIcons.close, contentDescription = stringResource(R.string.np_close), onClick = onDismiss)
            Text(stringResource(R.string.np_now_playing), style = TalnoToType.sectionTitle, modifier = Modifier.padding(start = 4.dp))
        }
        val track = ui.track
        // With no track, only the header and the empty state are shown.
        if (track == null) {
            EmptyState(
                icon = TalnoToIcons.musicNote,
                title = stringResource(R.string.np_nothing_title),
                message = stringResource(R.string.np_nothing_message),
            )
            // The return leaves only the Column's content. The menu lines below still run.
            return@Column
        }
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
            // The panel is a single lazy item, so it scrolls away with the list rather than
            // staying pinned.
            item { PlayerPanel(ui, track, model) }
            item {
                // The tab order must match the Sheet enum's entry order. The selected index is the
                // page's ordinal, and a tap maps the tab index back through Sheet.entries.
                NeoTabs(
                    tabs = listOf(
                        stringResource(R.string.np_lyrics),
                        stringResource(R.string.np_queue),
                        stringResource(R.string.np_info),
                    ),
                    selected = sheet.ordinal,
                    onSelect = { sheet = Sheet.entries[it] },
                )
            }
            // Each page adds its own items to the same LazyColumn. The list below the tabs changes
            // with the chosen page, while the panel stays above it.
            when (sheet) {
                Sheet.Lyrics -> item { Column(content = ComposableSingletonsNowPlayingScreen.lyricsSheetLambda) }
                Sheet.Queue -> queueItems(ui.player, model, menuIndex)
                Sheet.Info -> infoItems(track)
            }
        }
    }
    // The menu shows only when the stored position still exists in the current queue. If the queue
    // shrank, getOrNull yields null and no dialog is drawn.
    val index = menuIndex.value
    val queued = index?.let { ui.player.queue.getOrNull(it) }
    if (index != null && queued != null) {
        // The size lets the menu decide which move actions apply. Dismissing clears the position,
        // which removes the dialog on the next composition.
        QueueMenu(index, queued, ui.player.queue.size, model, onDismiss = { menuIndex.value = null })
    }
}

@Composable
private fun PlayerPanel(ui: NowPlayingUiState, track: Track, model: NowPlayingViewModel) {
    // Groups the track details and all controls in one centred column spaced 8dp apart.
    val player = ui.player
    val scheme = MaterialTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The artwork is square, sized at 80% of the column width.
        ArtworkImage(artwork = track.artwork, modifier = Modifier.fillMaxWidth(0.8f).aspectRatio(1f))
        Text(track.title, style = TalnoToType.heroTitle, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.testTag("np-title"))
        Text("${track.artist} · ${track.album}", style = TalnoToType.artist, color = scheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Live radio shows a "live" label joined to the stream title. listOfNotNull drops a null
        // title, leaving just the label. Other tracks show the technical summary instead.
        if (ui.isLiveRadio) {
            Text(listOfNotNull(stringResource(R.string.np_live), player.icyTitle).joinToString(" · "), style = TalnoToType.label, color = scheme.primary)
        } else {
            // When techSummaryParts yields an empty list, takeIf gives null and no line is drawn.
            techSummaryParts(track.audio).takeIf { it.isNotEmpty() }?.let { parts ->
                Text(parts.map { it.asString() }.joinToString(" · "), style = TalnoToType.tech, color = scheme.onSurfaceVariant)
            }
        }
        // Any non-null player error shows a message with a button that calls next, moving past the
        // failing track.
        if (player.error != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.np_error), style = TalnoToType.support, color = scheme.error, modifier = Modifier.weight(1f))
                TextButton(onClick = model::next, content = ComposableSingletonsNowPlayingScreen.skipButtonLambda)
            }
        }
        // The position bar needs a known length. A duration of 0 or less, or live radio, leaves it
        // out.
        if (!ui.isLiveRadio && track.durationMs > 0) PositionSlider(player.positionMs, track.durationMs, model)
        Transport(player, model)
        // The fade button is shown only while playing or while a fade is running. The running
        // state gets its own label and the tinted style. Otherwise the label counts fadeSeconds
        // with plural forms, e.g. 8 gives the "8 seconds" form.
        if (player.isPlaying || player.isFading) {
            NeoButton(
                text = if (player.isFading) stringResource(R.string.np_fade_running)
                else pluralStringResource(R.plurals.np_fade, ui.fadeSeconds, ui.fadeSeconds),
                onClick = model::toggleFade,
                style = if (player.isFading) NeoButtonStyle.Tinted else NeoButtonStyle.Secondary,
                modifier = Modifier.testTag("np-fade"),
            )
        }
        val volume = ui.volume
        // Mixer controls appear only when mixer mode is on and a volume value is present. The
        // buttons step by -1 and +1, and the slider sets a fraction.
        if (ui.mixerMode && volume != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                NeoIconButton(Icons.AutoMirrored.Filled.VolumeDown, stringResource(R.string.np_mixer_down), { model.stepVolume(-1) })
                val volumeLabel = stringResource(R.string.np_mixer_volume)
                Slider(
                    value = volume.fraction,
                    onValueChange = model::setVolumeFraction,
                    modifier = Modifier.weight(1f).semantics { contentDescription = volumeLabel },
                )
                NeoIconButton(Icons.AutoMirrored.Filled.VolumeUp, stringResource(R.string.np_mixer_up), { model.stepVolume(1) })
            }
        }
        // Live radio and cloud files have no library row to rate or favourite.
        if (!ui.isLiveRadio && !ui.isCloud) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null rating from the stars is dropped, so rate is called only with a value.
                StarRating(rating = track.userData.rating, onRatingChange = { it?.let(model::rate) })
                // The favourite flag picks the icon, the spoken label and the tint together. The
                // label names what a tap will do.
                val favorite = track.userData.favorite
                NeoIconButton(
                    icon = if (favorite) TalnoToIcons.favorite else TalnoToIcons.favoriteOutline,
                    contentDescription = stringResource(if (favorite) R.string.np_fav_remove else R.string.np_fav_add),
                    onClick = model::toggleFavorite,
                    tint = if (favorite) scheme.primary else scheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** The position bar: dragging moves only the thumb, the seek happens when the drag ends. */
@Composable
private fun PositionSlider(positionMs: Long, durationMs: Long, model: NowPlayingViewModel) {
    // A null scrub means no drag is in progress. A number is the position in milliseconds under
    // the finger.
    var scrub by remember { mutableStateOf<Float?>(null) }
    val label = stringResource(R.string.np_progress)
    // The shown position is capped at the duration to stay inside valueRange. For example,
    // position 190000 with duration 180000 shows 180000. Seeking happens once, when the drag ends;
    // scrub is then cleared, so the bar follows the player again.
    Slider(
        value = scrub ?: positionMs.coerceAtMost(durationMs).toFloat(),
        onValueChange = { scrub = it },
        onValueChangeFinished = {
            scrub?.let { model.seekTo(it.toLong()) }
            scrub = null
        },
        valueRange = 0f..durationMs.toFloat(),
        modifier = Modifier.fillMaxWidth().semantics { contentDescription = label },
    )
    // During a drag, the text shows the scrub position rather than the playing position, so the
    // user sees where the seek will land.
    Text(
        stringResource(R.string.np_position, formatDuration((scrub?.toLong() ?: positionMs)), formatDuration(durationMs)),
        style = TalnoToType.tech,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun Transport(player: PlayerState, model: NowPlayingViewModel) {
    // Shuffle and repeat use the primary tint when active and the muted variant when off.
    val scheme = MaterialTheme.colorScheme
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        NeoIconButton(
            icon = TalnoToIcons.shuffle,
            contentDescription = stringResource(if (player.shuffle) R.string.np_shuffle_on else R.string.np_shuffle),
            onClick = model::toggleShuffle,
            tint = if (player.shuffle) scheme.primary else scheme.onSurfaceVariant,
        )
        NeoIconButton(TalnoToIcons.SkipPrevious, stringResource(R.string.np_previous), model::previous)
        // The play/pause button is 64dp so it stands out from the four 48-style buttons around it.
        // Its icon and label follow isPlaying.
        NeoIconButton(
            icon = if (player.isPlaying) TalnoToIcons.pause else TalnoToIcons.play,
            contentDescription = stringResource(if (player.isPlaying) R.string.np_pause else R.string.np_play),
            onClick = model::togglePlayPause,
            modifier = Modifier.size(64.dp),
            tint = scheme.primary,
        )
        NeoIconButton(TalnoToIcons.SkipNext, stringResource(R.string.np_next), model::next)
        // Only RepeatMode.One has its own icon. Off and All share the repeat icon and differ by
        // tint and spoken label. The when covers all three modes, so a new mode will not compile
        // until it gets a label.
        NeoIconButton(
            icon = if (player.repeat == RepeatMode.One) Icons.Filled.RepeatOne else Icons.Filled.Repeat,
            contentDescription = stringResource(
                when (player.repeat) {
                    RepeatMode.Off -> R.string.np_repeat_off
                    RepeatMode.All -> R.string.np_repeat_all
                    RepeatMode.One -> R.string.np_repeat_one
                },
            ),
            onClick = model::cycleRepeat,
            tint = if (player.repeat == RepeatMode.Off) scheme.onSurfaceVariant else scheme.primary,
        )
    }
}

/**
 * Adds the queue header and one lazy item per queue position to the enclosing list.
 */
private fun LazyListScope.queueItems(player: PlayerState, model: NowPlayingViewModel, menuIndex: MutableState<Int?>) {
    val queue = player.queue
    // The header counts the queue with plural forms and offers a clear button that calls
    // clearQueue.
    item {
        Row(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.np_queue_title), style = TalnoToType.sectionTitle)
                Text(
                    pluralStringResource(R.plurals.np_queue_count, queue.size, queue.size),
                    style = TalnoToType.support,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            TextButton(onClick = model::clearQueue, content = ComposableSingletonsNowPlayingScreen.clearQueueLambda)
        }
    }
    // One content object is built per call and shared by every row; it captures the queue, model,
    // player and menu state. The key lambda turns position 3 and id "a1" into "3:a1". A moved
    // track therefore gets a new key.
    val content = QueueItemContent(queue, model, player, menuIndex)
    // The same track may stand twice in a queue, so the key carries the position too.
    items(queue.size, key = QueueItemKey({ i, t -> "$i:${t.id}" }, queue), contentType = QueueItemType(queue)) { index ->
        content(this, index)
    }
}

/**
 * Both sections live in one lazy item, so the info page scrolls as a single block.
 */
private fun LazyListScope.infoItems(track: Track) {
    item {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(stringResource(R.string.np_info_title), style = TalnoToType.sectionTitle)
            technicalRows(track).forEach { InfoLine(it) }
            Text(stringResource(R.string.np_listening_title), style = TalnoToType.sectionTitle, modifier = Modifier.padding(top = 12.dp))
            // Listening dates are formatted with formatDateTime before the rows are drawn.
            listeningRows(track) { formatDateTime(it) }.forEach { InfoLine(it) }
        }
    }
}

/**
 * Draws a label and value side by side. The label takes the spare width, and the value keeps its
 * natural width at the end.
 */
@Composable
private fun InfoLine(row: InfoRow) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(row.label.asString(), style = TalnoToType.support, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f))
        Text(row.value.asString(), style = TalnoToType.body)
    }
}

/** A queue row's menu: play it now, move it up or down, or remove it. */
@Composable
private fun QueueMenu(index: Int, track: Track, size: Int, model: NowPlayingViewModel, onDismiss: () -> Unit) {
    // Strings are resolved here in composition, because the action lambdas run outside it.
    val playNow = stringResource(R.string.np_play_now)
    val up = stringResource(R.string.np_move_up)
    val down = stringResource(R.string.np_move_down)
    val remove = stringResource(R.string.np_remove_from_queue)
    // listOfNotNull removes moves that cannot apply. Up needs index > 0, and down needs index <
    // size - 1. At index 0 of a one-track queue, only play now and remove remain. Each action
    // calls the view model with the queue position.
    ActionDialog(
        title = track.title,
        message = null,
        actions = listOfNotNull(
            MenuAction(playNow, { model.skipTo(index) }),
            MenuAction(up, { model.moveInQueue(index, index - 1) }).takeIf { index > 0 },
            MenuAction(down, { model.moveInQueue(index, index + 1) }).takeIf { index < size - 1 },
            MenuAction(remove, { model.removeFromQueue(index) }, destructive = true),
        ),
        onDismiss = onDismiss,
    )
}
