/*
 * Renders a form for matching a library item against music candidates, driven entirely by the view
 * model's uiState flow. The text fields and buttons only forward edits and actions to view model
 * methods, and what appears on screen changes only when a new state is emitted. Below the form,
 * the result area shows one of three things: nothing, an empty-state message, or a list of
 * candidates. matchSubtitle builds each row's secondary line from whichever candidate fields are
 * present.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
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
 * Music-matching search. The user edits the query title / artist / year and runs a search to show a
 * list of candidates; tapping a candidate selects it. Once the state reports it is done, the screen
 * calls [onDone] instead of rendering.
 */
@Composable
fun MusicMatchSearchScreen(
    viewModel: MusicMatchSearchViewModel,
    onBack: () -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state recomposes the
    // whole screen from the top, including the done check.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // onDone is called from an effect, so it runs once and not again on each recomposition while
    // done stays true. Returning right after it means none of the form is drawn in that state.
    if (state.done) {
        // Because the key is Unit, the effect keeps the onDone captured at first composition, so a
        // different onDone passed on a later recomposition is not the one invoked.
        LaunchedEffect(Unit) { onDone() }
        return
    }
    // statusBarsPadding insets the column so the back button row is not drawn under the system
    // status bar.
    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) { NeoIconButton(TalnoToIcons.ArrowBack, stringResource(R.string.detail_back), onBack) }
        Text(
            text = stringResource(R.string.music_match_title),
            style = TalnoToType.heroTitle,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        )
        // The fields are controlled: each shows the state value and sends edits to the view model,
        // so typed text appears only once the view model writes it back into uiState.
        NeoTextField(
            value = state.queryTitle,
            onValueChange = viewModel::onTitleChange,
            placeholder = stringResource(R.string.music_match_title_placeholder),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            leadingIcon = TalnoToIcons.Search,
        )
        NeoTextField(
            value = state.queryArtist,
            onValueChange = viewModel::onArtistChange,
            placeholder = stringResource(R.string.music_match_artist_placeholder),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
        )
        // The year is held and shown as raw text, and no keyboard type is set here.
        NeoTextField(
            value = state.queryYear,
            onValueChange = viewModel::onYearChange,
            placeholder = stringResource(R.string.music_match_year_placeholder),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
        )
        Text(
            text = stringResource(R.string.music_match_search_hint),
            style = TalnoToType.support,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 2.dp),
        )
        // The button stays enabled while isSearching is true, so repeated taps each call search.
        NeoButton(
            text = stringResource(R.string.music_match_search_action),
            onClick = viewModel::search,
            style = NeoButtonStyle.Secondary,
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 8.dp)
                .fillMaxWidth(),
        )
        // Remove-association action, shown only when the item is currently matched.
        if (state.currentStatus != MatchStatus.Unmatched) {
            // This button sits above the results area, so it stays visible whether or not a list
            // is shown.
            NeoButton(
                text = stringResource(R.string.music_match_remove_action),
                onClick = viewModel::removeAssociation,
                style = NeoButtonStyle.Secondary,
                icon = TalnoToIcons.Close,
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 4.dp)
                    .fillMaxWidth(),
            )
        }
        when {
            // isSearching is checked first, so neither stale results nor the empty state are drawn
            // during a search. Before any search, hasSearched is false and the else branch draws
            // the list, which is empty if there are no results.
            state.isSearching -> {}
            state.hasSearched && state.results.isEmpty() ->
                EmptyState(
                    icon = TalnoToIcons.Search,
                    title = stringResource(R.string.music_match_no_results_title),
                    message = stringResource(R.string.music_match_no_results_message),
                )
            else ->
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("music-match-results"),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(bottom = 24.dp),
                ) {
                    // No key is supplied, so rows are tracked by position in state.results.
                    items(state.results) { candidate ->
                        ListRow(
                            title = candidate.title,
                            subtitle = matchSubtitle(candidate),
                            onClick = { viewModel.select(candidate) },
                            leading = {
                                ArtworkImage(
                                    artwork = candidate.artwork,
                                    modifier = Modifier
                                        .width(56.dp)
                                        .aspectRatio(1f),
                                    cornerRadius = 6.dp,
                                )
                            },
                        )
                    }
                }
        }
    }
}

@Composable
private fun matchSubtitle(candidate: AlbumMatchCandidateUi): String? {
    // Null fields are skipped and the rest keep this order: artist, date, track count. For
    // example, artist "A", date null and trackCount 12 give "A", then " · ", then the lib_tracks
    // plural for 12.
    val parts = buildList {
        candidate.artist?.let { add(it) }
        candidate.date?.let { add(it) }
        // pluralStringResource is a composable call, which is why this helper is @Composable. The
        // count is passed both as the quantity that picks the plural form and as the format
        // argument.
        candidate.trackCount?.let { add(pluralStringResource(R.plurals.lib_tracks, it, it)) }
    }
    // When all three fields are null the joined string is empty, so takeIf returns null and the
    // row gets no subtitle instead of a blank one.
    return parts.joinToString(" · ").takeIf(String::isNotEmpty)
}
