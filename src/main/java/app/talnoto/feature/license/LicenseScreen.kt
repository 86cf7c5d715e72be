/*
 * Renders the license screen from the view model's UI state. It shows the unlocked, trial or
 * expired status and, until unlocked, a purchase link plus a key activation form. The typed key
 * lives only in local saveable state and goes to viewModel.activate on tap. The activating flag
 * and the activation result come back through uiState. The private resultText maps each
 * ActivationResult to the message shown under the key field. The gate flag swaps the title and
 * suppresses the back arrow.
 */
package app.talnoto.feature.license

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.data.license.ActivationResult
import app.talnoto.core.data.license.LicenseState
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.NeoTextField

/** Trial status + buying entry + activation. [gate] = hard paywall (no way back). */
@Composable
fun LicenseScreen(
    viewModel: LicenseViewModel,
    gate: Boolean,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Every new uiState value recomposes the screen; collection pauses while the lifecycle is
    // below STARTED.
    val ui by viewModel.uiState.collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current
    // rememberSaveable keeps the typed key across configuration changes; starting empty keeps the
    // activate button disabled.
    var key by rememberSaveable { mutableStateOf("") }
    // Computed once per composition and drives both the header icon and whether the purchase and
    // activation block is shown at all.
    val unlocked = ui.state is LicenseState.Unlocked

    Column(
        modifier = modifier.fillMaxSize().statusBarsPadding().testTag("license"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 8.dp, end = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The arrow needs both a callback and a non-gate screen, so in gate mode a supplied
            // onBack is ignored and this screen offers no exit.
            if (onBack != null && !gate) {
                NeoIconButton(
                    icon = TalnoToIcons.ArrowBack,
                    contentDescription = stringResource(R.string.license_back),
                    onClick = onBack,
                )
            }
            // The start padding repeats the arrow condition, giving 4dp after the arrow and 12dp
            // when the title stands alone; change both together.
            Text(
                stringResource(if (gate) R.string.license_gate_title else R.string.license_title),
                style = TalnoToType.screenTitle,
                maxLines = 2,
                modifier = Modifier.padding(start = if (onBack != null && !gate) 4.dp else 12.dp),
            )
        }

        // Padding is applied after verticalScroll, so it sits inside the scrolled content rather
        // than around the viewport.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            NeoIcon(
                if (unlocked) TalnoToIcons.Check else TalnoToIcons.Cloud,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // Binding the state to s lets the Trial branch smart-cast and read daysLeft.
            when (val s = ui.state) {
                is LicenseState.Unlocked -> {
                    Text(
                        stringResource(R.string.license_unlocked),
                        style = TalnoToType.sectionTitle,
                        modifier = Modifier.testTag("license-status"),
                    )
                    Text(
                        stringResource(R.string.license_unlocked_detail),
                        style = TalnoToType.body,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                is LicenseState.Trial -> {
                    // daysLeft is passed twice: first to pick the plural form, then as the format
                    // argument, so 1 selects the singular text and 3 the plural one.
                    Text(
                        pluralStringResource(R.plurals.license_trial_left, s.daysLeft, s.daysLeft),
                        style = TalnoToType.sectionTitle,
                        modifier = Modifier.testTag("license-status"),
                    )
                    // priceLabel fills the placeholder in the detail string, the same label used
                    // on the buy button.
                    Text(
                        stringResource(R.string.license_trial_detail, ui.priceLabel),
                        style = TalnoToType.body,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                is LicenseState.Expired -> {
                    Text(
                        stringResource(R.string.license_expired),
                        style = TalnoToType.sectionTitle,
                        modifier = Modifier.testTag("license-status"),
                    )
                    Text(
                        stringResource(R.string.license_expired_detail, ui.priceLabel),
                        style = TalnoToType.body,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // The whole purchase and activation block disappears once the state is Unlocked.
            if (!unlocked) {
                // Buy entry first, then key activation.
                NeoButton(
                    text = stringResource(R.string.license_buy, ui.priceLabel),
                    onClick = { uriHandler.openUri(viewModel.buyUrl) },
                    modifier = Modifier.fillMaxWidth().testTag("license-buy"),
                )

                Text(
                    stringResource(R.string.license_have_key),
                    style = TalnoToType.label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 8.dp),
                )
                NeoTextField(
                    value = key,
                    onValueChange = { key = it },
                    placeholder = stringResource(R.string.license_key_hint),
                    modifier = Modifier.testTag("license-key"),
                    leadingIcon = TalnoToIcons.Check,
                )
                // result is nullable, so nothing shows until an activation attempt has produced
                // one.
                ui.result?.let {
                    Text(
                        stringResource(it.resultText()),
                        style = TalnoToType.support,
                        color = if (it == ActivationResult.Activated) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.error
                        },
                        modifier = Modifier.testTag("license-result"),
                    )
                }
                // The label switches to the activating text while a request is in flight.
                NeoButton(
                    text = stringResource(
                        if (ui.activating) R.string.license_activating else R.string.license_activate,
                    ),
                    onClick = { viewModel.activate(key) },
                    modifier = Modifier.fillMaxWidth().testTag("license-activate"),
                    style = NeoButtonStyle.Secondary,
                    enabled = !ui.activating && key.isNotBlank(),
                )
                Text(
                    stringResource(R.string.license_help),
                    style = TalnoToType.support,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Returns a string resource id. Because this when is an expression without else, adding a new
 * ActivationResult value forces a branch here.
 */
private fun ActivationResult.resultText(): Int = when (this) {
    ActivationResult.Activated -> R.string.license_ok
    ActivationResult.UnknownKey -> R.string.license_err_unknown
    ActivationResult.Revoked -> R.string.license_err_revoked
    ActivationResult.DeviceLimit -> R.string.license_err_limit
    ActivationResult.NetworkError -> R.string.license_err_network
    // EmptyKey reuses the unknown-key message.
    ActivationResult.EmptyKey -> R.string.license_err_unknown
}
