/*
 * Shows a per-track action menu as a dialog, with a two-step add-to-playlist flow. Two remembered
 * flags pick which of three dialogs renders: the main menu, the playlist picker, or the
 * new-playlist name input. Playlist choices are collected from the view model, and each action
 * calls into it. Setting a flag switches dialogs; the caller's onDismiss runs only when a dialog
 * is dismissed and its guard allows it.
 */
package app.talnoto.feature.library

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import app.talnoto.core.designsystem.ActionDialog
import app.talnoto.core.designsystem.MenuAction
import app.talnoto.core.designsystem.TextInputDialog
import app.talnoto.core.model.Track

@Composable
fun TrackMenuHost(
    track: Track?,
    viewModel: TrackMenuViewModel,
    onDismiss: () -> Unit,
    // 追加在菜单末尾的额外条目
    extra: List<MenuAction> = emptyList(),
    // 曲目详情入口（null 时隐藏该条目）
    onOpenDetail: ((String) -> Unit)? = null,
) {
    // A null track renders nothing, and the flags below are never created.
    if (track == null) return
    // Keyed on track.id, so both flags reset when another track is shown and the menu reopens at
    // the main list.
    val addMode = remember(track.id) { mutableStateOf(false) }
    val creating = remember(track.id) { mutableStateOf(false) }
    val playlists by viewModel.playlistChoices.collectAsState()

    when {
        // Checked before addMode because both flags are true once the new-playlist entry is
        // chosen.
        creating.value -> TextInputDialog(
            title = stringResource(R.string.menu_new_playlist_title),
            initialValue = "",
            confirmLabel = stringResource(R.string.menu_create_and_add),
            onConfirm = { viewModel.addToNewPlaylist(track, it) },
            onDismiss = { creating.value = false; onDismiss() },
        )

        // The guard keeps the flow open when this dialog closes because the new-playlist entry
        // switched to the name input.
        addMode.value -> ActionDialog(
            title = stringResource(R.string.menu_add_to_playlist_title),
            message = track.title,
            actions = listOf(
                MenuAction(stringResource(R.string.menu_new_playlist_item), { creating.value = true }),
            ) + playlists.map { p -> MenuAction(p.name, { viewModel.addToPlaylist(track, p.id) }) },
            onDismiss = { if (!creating.value) { addMode.value = false; onDismiss() } },
        )

        else -> {
            // Order is the three fixed actions, then the optional detail entry, then the caller's
            // extra items.
            val actions = listOf(
                MenuAction(stringResource(R.string.menu_play_next), { viewModel.trackActions.playNext(track) }),
                MenuAction(stringResource(R.string.menu_add_to_queue), { viewModel.trackActions.addToQueue(track) }),
                MenuAction(stringResource(R.string.menu_add_to_playlist_item), { addMode.value = true }),
            ) + listOfNotNull(
                // 曲目详情入口，仅当调用方传入 onOpenDetail
                onOpenDetail?.let { a -> MenuAction(stringResource(R.string.menu_track_detail), { a(track.id) }) },
            ) + extra
            ActionDialog(
                title = track.title,
                message = "${track.artist} · ${track.album}",
                actions = actions,
                // 加入歌单子流程中不触发 onDismiss
                onDismiss = { if (!addMode.value) onDismiss() },
            )
        }
    }
}
