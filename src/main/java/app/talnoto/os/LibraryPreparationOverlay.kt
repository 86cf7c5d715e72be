/*
 * Shows a full-screen, opaque cover built from one PreparationUi. It displays the step count, the
 * phase, a progress bar, the done and total counts and a time estimate, plus a button that calls
 * onSnooze.
 */
package app.talnoto.os

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.talnoto.core.data.music.MatchPhase
import app.talnoto.core.data.music.PreparationUi
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.TalnoToType

/**
 * Covers the app while a long matching pass prepares the library: the step, the progress and the
 * time left. [onSnooze] hides it for the rest of this pass; touches do not reach the app below.
 */
@Composable
fun LibraryPreparationOverlay(
    preparation: PreparationUi,
    onSnooze: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Copied to a local so the null check in the when below smart-casts it for the comparison.
    val eta = preparation.etaMs
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pointerInput(Unit) {}
            .statusBarsPadding()
            .padding(horizontal = 32.dp)
            .testTag("library-preparation"),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.prep_title), style = TalnoToType.sectionTitle, textAlign = TextAlign.Center)
        Text(
            stringResource(R.string.prep_message),
            style = TalnoToType.support,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Text(stringResource(R.string.prep_step, preparation.step, preparation.steps), style = TalnoToType.label)
        Text(
            stringResource(if (preparation.phase == MatchPhase.Details) R.string.prep_step_details else R.string.prep_step_albums),
            style = TalnoToType.body,
        )
        // The lambda form lets the bar read the fraction while drawing rather than when this
        // column composes.
        LinearProgressIndicator(progress = { preparation.fraction }, modifier = Modifier.fillMaxWidth())
        Text(stringResource(R.string.prep_count, preparation.done, preparation.total), style = TalnoToType.tech)
        Text(
            when {
                eta == null -> stringResource(R.string.prep_eta_calculating)
                // The estimate is in milliseconds, and anything under 60_000 shows as less than a
                // minute. Longer times round down to whole minutes: 150_000 shows 2, passed as
                // both the plural quantity and the number.
                eta < 60_000 -> stringResource(R.string.prep_eta_less_than_minute)
                else -> (eta / 60_000).toInt().let { pluralStringResource(R.plurals.prep_eta_minutes, it, it) }
            },
            style = TalnoToType.support,
        )
        Text(
            stringResource(R.string.prep_music_hint),
            style = TalnoToType.support,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // Only calls onSnooze; taking the overlay away is left to the caller.
        NeoButton(stringResource(R.string.prep_skip), onSnooze, style = NeoButtonStyle.Secondary)
    }
}
