/*
 * Compose UI for a cloud storage feature. CloudScreen reads CloudViewModel.uiState and shows
 * ConnectForm when state.connected is false, otherwise Browser for the current folder. User
 * actions go back to the view model as calls such as selectMode, connectWithLink,
 * connectWithAccount, up, playAll and disconnect. The screen itself keeps only the form text and
 * the disconnect-confirm flag. Back handling first tries viewModel.up(), whose Boolean result says
 * whether it moved, and leaves through onBack only when it did not. errorText maps each CloudError
 * to one string for both connect and folder-load failures.
 */
package app.talnoto.feature.cloud

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.data.cloud.CloudEntry
import app.talnoto.core.data.cloud.CloudError
import app.talnoto.core.data.cloud.isAudio
import app.talnoto.core.designsystem.ConfirmDialog
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.NeoSegmented
import app.talnoto.core.designsystem.NeoTextField
import app.talnoto.core.designsystem.formatBytes

/**
 * Cloud screen: a top bar with back / up and disconnect, then either the connect form
 * or the folder browser.
 */
@Composable
fun CloudScreen(
    viewModel: CloudViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collection pauses while the lifecycle is below STARTED, so state read here is the latest
    // value once the screen is visible again.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Saveable, so an open disconnect dialog is still open after a configuration change.
    var confirmDisconnect by rememberSaveable { mutableStateOf(false) }

    // System back walks up the connected cloud folder tree before leaving the screen.
    BackHandler(enabled = state.connected && state.canGoUp) { viewModel.up() }

    // statusBarsPadding keeps the top bar below the system status bar; the "cloud" tag is used to
    // find the screen in UI tests.
    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding()
            .testTag("cloud"),
    ) {
        // Top bar: back / up + title (+ disconnect when connected).
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 8.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label follows canGoUp even when disconnected, while the click below ignores it
            // in that case.
            NeoIconButton(
                icon = TalnoToIcons.arrowBack,
                contentDescription = stringResource(if (state.canGoUp) R.string.cloud_up else R.string.cloud_back),
                onClick = { if (!state.connected || !viewModel.up()) onBack() },
            )
            // Connected screens show the folder name; folderTitle falls back to the generic title
            // at the root.
            val title = if (state.connected) folderTitle(state) else stringResource(R.string.cloud_title)
            Text(
                text = title,
                style = TalnoToType.screenTitle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f).padding(start = 4.dp),
            )
            // Disconnect only sets the flag; the actual disconnect waits for the dialog's confirm.
            if (state.connected) {
                NeoIconButton(
                    icon = TalnoToIcons.close,
                    contentDescription = stringResource(R.string.cloud_disconnect),
                    onClick = { confirmDisconnect = true },
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // Only one of the two bodies is composed, so switching connected state drops the other
        // body's local state.
        if (!state.connected) {
            ConnectForm(state = state, viewModel = viewModel)
        } else {
            Browser(state = state, viewModel = viewModel)
        }
    }

    // The dialog is composed after the Column, outside it, so it overlays the whole screen rather
    // than taking layout space.
    if (confirmDisconnect) {
        ConfirmDialog(
            title = stringResource(R.string.cloud_disconnect_title),
            message = stringResource(R.string.cloud_disconnect_message),
            confirmLabel = stringResource(R.string.cloud_disconnect),
            onConfirm = { confirmDisconnect = false; viewModel.disconnect() },
            onDismiss = { confirmDisconnect = false },
        )
    }
}

/**
 * Picks the open folder's name, else the last path element's name, else "". A blank name or "/"
 * both turn into the cloud title: path last "Music" gives "Music", while "" becomes "/" and is
 * then replaced by the title.
 */
@Composable
private fun folderTitle(state: CloudUiState): String {
    val name = state.folder?.name ?: state.path.lastOrNull()?.name ?: ""
    return name.ifBlank { "/" }.takeIf { it != "/" } ?: stringResource(R.string.cloud_title)
}

/** The signed-out state: pick how to connect, enter the credential or link. */
@Composable
private fun ConnectForm(state: CloudUiState, viewModel: CloudViewModel) {
    // The link and email survive recreation through saved state; the password and code below use
    // plain remember and are not written to saved state.
    var linkInput by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var twoFactor by remember { mutableStateOf("") }
    // The code field appears only while the last connect error is TwoFactorRequired; any other
    // error hides it, though the typed code stays in twoFactor.
    val needs2fa = state.connectError == CloudError.TwoFactorRequired
    val accountMode = state.mode == ConnectMode.Account

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        NeoIcon(
            icon = TalnoToIcons.cloud,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Text(stringResource(R.string.cloud_intro_title), style = TalnoToType.sectionTitle)
        Text(
            stringResource(R.string.cloud_intro),
            style = TalnoToType.body,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // The selection is the enum ordinal and onSelect maps the tapped index back through
        // ConnectMode.entries. The options list must therefore stay in the same order as the enum
        // entries.
        NeoSegmented(
            options = listOf(
                stringResource(R.string.cloud_mode_link),
                stringResource(R.string.cloud_mode_account),
            ),
            selected = state.mode.ordinal,
            onSelect = { viewModel.selectMode(ConnectMode.entries[it]) },
            modifier = Modifier.padding(horizontal = 0.dp),
        )

        // Link mode shows only the link field; account mode shows email, password and, when
        // required, the code.
        if (!accountMode) {
            NeoTextField(
                value = linkInput,
                onValueChange = { linkInput = it },
                label = stringResource(R.string.cloud_link_hint),
                modifier = Modifier.testTag("cloud-link"),
                leadingIcon = TalnoToIcons.cloud,
                keyboardType = KeyboardType.Uri,
            )
            Text(
                stringResource(R.string.cloud_link_help),
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            NeoTextField(
                value = email,
                onValueChange = { email = it },
                label = stringResource(R.string.cloud_email_hint),
                modifier = Modifier.testTag("cloud-email"),
                keyboardType = KeyboardType.Email,
            )
            NeoTextField(
                value = password,
                onValueChange = { password = it },
                label = stringResource(R.string.cloud_password_hint),
                modifier = Modifier.testTag("cloud-password"),
                isPassword = true,
            )
            if (needs2fa) {
                NeoTextField(
                    value = twoFactor,
                    onValueChange = { twoFactor = it.filter(Char::isDigit).take(12) },
                    label = stringResource(R.string.cloud_code_hint),
                    modifier = Modifier.testTag("cloud-code"),
                    keyboardType = KeyboardType.Number,
                )
            }
            Text(
                stringResource(R.string.cloud_account_help),
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // A connect failure, with an optional diagnostic line underneath.
        state.connectError?.let { err ->
            Text(
                errorText(err),
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.testTag("cloud-error"),
            )
        }
        // The detail line is independent of connectError and shows whenever the view model
        // supplies one.
        state.connectDetail?.let { detail ->
            Text(
                detail,
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.testTag("cloud-error-detail"),
            )
        }

        // The code is passed only when needs2fa, otherwise null. Enabled parses as !connecting &&
        // (if …). Account mode needs a non-blank email, a non-empty password (spaces alone pass)
        // and, when asked, a non-blank code. Link mode needs a non-blank link.
        NeoButton(
            text = stringResource(if (state.connecting) R.string.cloud_connecting else R.string.cloud_connect),
            onClick = {
                if (accountMode) viewModel.connectWithAccount(email, password, twoFactor.takeIf { needs2fa })
                else viewModel.connectWithLink(linkInput)
            },
            enabled = !state.connecting && if (accountMode) email.isNotBlank() && password.isNotEmpty() && (!needs2fa || twoFactor.isNotBlank())
                else linkInput.isNotBlank(),
            modifier = Modifier.fillMaxWidth().testTag("cloud-connect"),
        )
    }
}

/** The connected visible file-browser (folders + supported audio files). */
@Composable
private fun Browser(state: CloudUiState, viewModel: CloudViewModel) {
    // The list is built in a fixed order: account line, optional play row, then exactly one of
    // loading, error, empty or entries.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // With an account email the line names it; a link connection has no email and gets the
        // generic link label.
        item {
            Text(
                text = state.accountEmail?.let { stringResource(R.string.cloud_account_label, it) }
                    ?: stringResource(R.string.cloud_link_label),
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 20.dp),
            )
        }

        // Play all / shuffle appear when the folder holds audio.
        if (state.hasAudio) {
            // The play buttons depend on hasAudio from state, not on the filtered list below, so
            // they may show while loading or after an error.
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Both buttons call playAll and differ only in the shuffle flag.
                    NeoButton(
                        text = stringResource(R.string.cloud_play_all),
                        onClick = { viewModel.playAll(shuffle = false) },
                        modifier = Modifier.weight(1f).testTag("cloud-play-all"),
                        icon = TalnoToIcons.play,
                    )
                    NeoButton(
                        text = stringResource(R.string.cloud_shuffle),
                        onClick = { viewModel.playAll(shuffle = true) },
                        style = NeoButtonStyle.Secondary,
                        modifier = Modifier.weight(1f),
                        icon = TalnoToIcons.shuffle,
                    )
                }
            }
        }

        when {
            // Branch order sets priority: loading hides any load error, and an error hides stale
            // entries.
            state.loading -> item(content = progressItem)
            state.loadError != null -> item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        errorText(state.loadError),
                        style = TalnoToType.body,
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                    )
                    // Optional diagnostic line under the error.
                    state.loadDetail?.let { detail ->
                        Text(
                            detail,
                            style = TalnoToType.support,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                        )
                    }
                    // remember(viewModel) keeps one CloudReloadAction across recompositions,
                    // recreating it only when the view model instance changes.
                    NeoButton(
                        text = stringResource(R.string.cloud_retry),
                        onClick = remember(viewModel) { CloudReloadAction(viewModel) },
                        style = NeoButtonStyle.Secondary,
                    )
                }
            }
            // Covers both a null folder and a folder with no entries. A folder holding only
            // non-audio files passes here but then lists nothing, since filtering happens below.
            state.folder?.entries.isNullOrEmpty() -> item(content = emptyTextItem)
            else -> {
                // Only folders and audio files are listed.
                val navigable = state.folder.entries.filter { it.isFolder || it.isAudio() }
                // The content is built once per list composition from the filtered list and
                // invoked per index by items.
                val content = BrowserItemContent(navigable, state, viewModel)
                // The count and keys come from the same navigable list, so the index passed to
                // content lines up with the key.
                items(
                    navigable.size,
                    key = BrowserItemKeyAt({ (it as CloudEntry).let { e -> if (e.isFolder) "d${e.id}" else "f${e.id}" } }, navigable),
                ) { index -> content(this, index) }
            }
        }
    }
}

/** One browser row: a folder or an audio file. */
@Composable
internal fun EntryRow(entry: CloudEntry, playing: Boolean, onClick: () -> Unit) {
    // At least 56dp tall; clickable with Role.Button and the entry name as the click label for
    // accessibility services.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 56.dp)
            .clickable(role = Role.Button, onClickLabel = entry.name, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The leading icon is decorative (null description); the playing state is announced by the
        // trailing icon instead.
        NeoIcon(
            icon = if (entry.isFolder) TalnoToIcons.folder else TalnoToIcons.musicNote,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = if (playing) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                entry.name,
                style = TalnoToType.rowTitle,
                color = if (playing) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A size line appears only for files that report sizeBytes; folders and files without
            // a size show the name alone.
            if (!entry.isFolder) {
                entry.sizeBytes?.let {
                    Text(
                        formatBytes(it),
                        style = TalnoToType.support,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        when {
            // playing is checked first, so a playing entry shows the play icon instead of a
            // chevron even if it is a folder; plain files get no trailing icon.
            playing -> NeoIcon(
                icon = TalnoToIcons.play,
                contentDescription = stringResource(R.string.cloud_now_playing),
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            entry.isFolder -> NeoIcon(
                icon = TalnoToIcons.chevronRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            else -> {}
        }
    }
}

/**
 * An exhaustive when with no else branch: adding a CloudError case stops this from compiling until
 * it gets a string here.
 */
@Composable
private fun errorText(e: CloudError): String = stringResource(
    when (e) {
        CloudError.Network -> R.string.cloud_err_network
        CloudError.BadLogin -> R.string.cloud_err_login
        CloudError.TwoFactorRequired -> R.string.cloud_err_2fa
        CloudError.InvalidLink -> R.string.cloud_err_link
        CloudError.LinkUnavailable -> R.string.cloud_err_unavailable
        CloudError.SessionExpired -> R.string.cloud_err_session
        CloudError.Other -> R.string.cloud_err_other
    },
)
