/*
 * Renders the video match screen from one state stream of VideoMatchSearchViewModel and sends
 * every user action back to it as a call. Each new state recomposes the screen. Once done is set,
 * the screen calls onDone and shows nothing else. Otherwise it draws a back button and a title,
 * followed by either a notice that no provider is configured or the search controls. Below the
 * controls sits a results area whose content depends on the searching and has-searched flags.
 * matchSubtitle builds the second line of each result row from the candidate's year and original
 * title.
 */
package app.talnoto.feature.video

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.EmptyState
import app.talnoto.core.designsystem.ListRow
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.NeoTextField
import app.talnoto.core.model.MatchStatus

/**
 * Candidate search for matching a video; this screen only collects state and forwards
 * user-intent calls.
 */
@Composable
public fun VideoMatchSearchScreen(
    viewModel: VideoMatchSearchViewModel,
    onBack: () -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The lifecycle-aware collector stops reading the flow while the screen is below the started
    // state, so the screen does not redraw in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    if (uiState.done) {
        // The ViewModel signalled success; close the screen.
        LaunchedEffect(Unit) { onDone() }
        // Returning here emits no other UI once done is set. onDone runs once while done
        // stays true.
        return
    }

    // statusBarsPadding keeps the back row and title below the system status bar.
    Column(modifier = modifier.fillMaxSize().statusBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp)) {
            NeoIconButton(icon = TalnoToIcons.arrowBack, onClick = onBack, contentDescription = stringResource(R.string.video_back))
        }
        Text(
            stringResource(R.string.video_match_title),
            style = TalnoToType.heroTitle,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        )

        // When providerConfigured is false, the query field and buttons are never built, so this
        // screen cannot start a search, a removal or a selection.
        when {
            !uiState.providerConfigured -> {
                EmptyState(
                    icon = TalnoToIcons.search,
                    title = stringResource(R.string.video_match_not_configured_title),
                    message = stringResource(R.string.video_match_not_configured_message),
                )
            }

            else -> {
                // The field is controlled by state: typed text only shows once onQueryChange has
                // updated uiState.query and a recomposition follows.
                NeoTextField(
                    value = uiState.query,
                    onValueChange = viewModel::onQueryChange,
                    placeholder = stringResource(R.string.video_match_search_placeholder),
                    modifier = Modifier.padding(horizontal = 20.dp),
                    leadingIcon = TalnoToIcons.search,
                )
                // The button passes no query text, so whatever search uses has to come from the
                // ViewModel's own state.
                NeoButton(
                    text = stringResource(R.string.video_match_search_action),
                    onClick = viewModel::search,
                    style = NeoButtonStyle.Secondary,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp).fillMaxWidth(),
                )

                // Offered only when a candidate is already associated.
                if (uiState.currentStatus != MatchStatus.Unmatched) {
                    NeoButton(
                        text = stringResource(R.string.video_match_remove_action),
                        onClick = viewModel::removeAssociation,
                        style = NeoButtonStyle.Secondary,
                        icon = TalnoToIcons.close,
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp).fillMaxWidth(),
                    )
                }

                when {
                    // This branch is checked first, so it wins over the other flags and hides both
                    // older results and the no-results message while a search runs.
                    uiState.isSearching -> { /* nothing below the buttons while a search runs */ }
                    // The empty state needs hasSearched as well as an empty list; before the first
                    // search, an empty list falls through to the else branch and shows an empty
                    // LazyColumn.
                    uiState.hasSearched && uiState.results.isEmpty() -> {
                        EmptyState(
                            icon = TalnoToIcons.search,
                            title = stringResource(R.string.video_match_no_results_title),
                            message = stringResource(R.string.video_match_no_results_message),
                        )
                    }

                    else -> {
                        // The test tag lets UI tests find the results list by the string
                        // "match-results".
                        LazyColumn(
                            modifier = Modifier.fillMaxSize().testTag("match-results"),
                            contentPadding = PaddingValues(bottom = 24.dp),
                        ) {
                            // No key is given, so rows are tracked by position, and each tap sends
                            // that row's candidate to select.
                            items(uiState.results) { candidate ->
                                ListRow(
                                    title = candidate.title,
                                    subtitle = matchSubtitle(candidate),
                                    onClick = { viewModel.select(candidate) },
                                    leading = {
                                        ArtworkImage(
                                            artwork = candidate.artwork,
                                            modifier = Modifier.width(56.dp).aspectRatio(2f / 3f),
                                            cornerRadius = 6.dp,
                                        )
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** A one-line sub-caption combining the year and, when different, the original title. */
private fun matchSubtitle(candidate: MatchCandidateUi): String? {
    // listOfNotNull drops a missing year, and it drops an original title that is missing or equal
    // to the display title.
    val parts = listOfNotNull(
        candidate.year?.toString(),
        candidate.originalTitle?.takeIf { it != candidate.title },
    )
    // Year 1999 with a different original title gives "1999 · Original". Year alone gives "1999".
    // With neither part the string is empty, so null is returned and the row has no subtitle.
    return parts.joinToString(" · ").ifEmpty { null }
}
