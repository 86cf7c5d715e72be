/*
 * Renders the radio feature as a tabbed screen driven by a single RadioUiState stream collected
 * from RadioViewModel. User actions are sent back to the view model. RadioScreen picks a tab body
 * from state.tab. The search, Italy and genre bodies each show a loading, hint, network-error or
 * list view by testing state flags in a fixed order, and every station list ends in StationRow,
 * whose taps call play or toggleFavorite. None of these composables hold their own state, so each
 * recomposition rebuilds the view from the latest collected state.
 */
package app.talnoto.feature.radio

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.NeoTabs
import app.talnoto.core.designsystem.NeoTextField
import app.talnoto.core.designsystem.ScreenTitle
import app.talnoto.core.designsystem.minTouchTarget
import app.talnoto.core.model.RadioStation

@Composable
@Suppress("LongMethod")
fun RadioScreen(
    viewModel: RadioViewModel,
    modifier: Modifier = Modifier,
) {
    // Collection follows the lifecycle, pausing while the screen is below STARTED, and each new
    // state value recomposes everything below.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    Column(modifier = modifier.fillMaxSize().statusBarsPadding()) {
        ScreenTitle(stringResource(R.string.radio_title))
        // The list is indexed by state.tab.ordinal, and the callback maps an index back through
        // RadioTab.entries, so it must follow the enum's declaration order; reordering either side
        // puts one tab's label over another tab's content.
        val tabs = listOf(
            stringResource(R.string.radio_tab_search),
            stringResource(R.string.radio_tab_favorites),
            stringResource(R.string.radio_tab_italy),
            stringResource(R.string.radio_tab_genres),
        )
        NeoTabs(tabs, selected = state.tab.ordinal, onSelect = { viewModel.selectTab(RadioTab.entries[it]) })
        // The playback error sits above the tab body, so it stays visible whichever tab is
        // selected.
        if (state.playbackError) {
            Text(
                stringResource(R.string.radio_playback_error),
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.error,
            )
        }
        when (state.tab) {
            RadioTab.Search -> SearchTab(state, viewModel)
            RadioTab.Favorites ->
                StationListTab(state.favorites, state, viewModel, stringResource(R.string.radio_no_favorites))
            RadioTab.Italy -> ItalyTab(state, viewModel)
            RadioTab.Genres -> GenresTab(state, viewModel)
        }
    }
}

@Composable
@Suppress("LongMethod")
private fun SearchTab(state: RadioUiState, model: RadioViewModel) {
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            NeoTextField(
                value = state.query,
                onValueChange = model::setQuery,
                placeholder = stringResource(R.string.radio_search_hint),
                leadingIcon = TalnoToIcons.search,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            )
        }
        when {
            // Branch order decides precedence. A running search hides everything else, and a blank
            // query shows the hint even if older results or an error remain in state. For example,
            // query "jazz" with networkError true and leftover results shows the retry row, not
            // the results.
            state.searching -> item { LoadingRowItem() }
            state.query.isBlank() -> item { SearchHintItem() }

            state.networkError -> item {
                NetworkErrorRow(onRetry = model::retry)
            }

            // searched separates "nothing searched yet" from "search found nothing"; with searched
            // false and no results, the else branch adds no items and only the text field shows.
            state.searched && state.searchResults.isEmpty() -> item { EmptySearchItem() }

            else -> {
                // Lazy list keys must be unique, so two results sharing an id make the LazyColumn
                // throw; the key also keeps each row's item identity when results reorder.
                items(state.searchResults, key = { it.id }) { station ->
                    StationRow(
                        station = station,
                        isPlaying = station.id == state.playingStationId,
                        onPlay = { model.play(station) },
                        onToggleFavorite = { model.toggleFavorite(station) },
                    )
                }
            }
        }
    }
}

@Composable
private fun ItalyTab(state: RadioUiState, model: RadioViewModel) {
    when {
        state.loadingItaly -> LoadingRow()
        // The error row replaces the list only when no Italian stations are held, so a failed
        // reload over an existing list still shows those stations. networkError is the same flag
        // the search and genre tabs read.
        state.networkError && state.italy.isEmpty() -> NetworkErrorRow(onRetry = model::retry)
        else -> StationListTab(state.italy, state, model, stringResource(R.string.radio_no_stations))
    }
}

@Composable
private fun GenresTab(state: RadioUiState, model: RadioViewModel) {
    Column(modifier = Modifier.fillMaxSize()) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(vertical = 8.dp),
        ) {
            // Each entry is destructured as a (label, tag) pair and keyed by tag, so tags must be
            // distinct; the chip is selected when its tag equals state.selectedGenre.
            items(CuratedGenres, key = { it.second }) { (label, tag) ->
                GenreChip(label, selected = state.selectedGenre == tag) { model.selectGenre(tag) }
            }
        }
        when {
            // A missing genre selection is checked before the loading flag, so the hint wins even
            // while a genre load is in flight.
            state.selectedGenre == null -> HintRow(stringResource(R.string.radio_genres_hint))
            state.loadingGenre -> LoadingRow()
            state.networkError && state.genreResults.isEmpty() -> NetworkErrorRow(onRetry = model::retry)
            else -> StationListTab(state.genreResults, state, model, stringResource(R.string.radio_no_stations))
        }
    }
}

@Composable
private fun StationListTab(
    stations: List<RadioStation>,
    state: RadioUiState,
    model: RadioViewModel,
    emptyText: String,
) {
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        // The caller supplies the empty text, so favourites and the station tabs can show
        // different messages from this one list body.
        if (stations.isEmpty()) {
            item { HintRow(emptyText) }
        } else {
            items(stations, key = { it.id }) { station ->
                StationRow(
                    station = station,
                    isPlaying = station.id == state.playingStationId,
                    onPlay = { model.play(station) },
                    onToggleFavorite = { model.toggleFavorite(station) },
                )
            }
        }
    }
}

@Composable
internal fun StationRow(
    station: RadioStation,
    isPlaying: Boolean,
    onPlay: () -> Unit,
    onToggleFavorite: () -> Unit,
) {
    // Tapping anywhere on the row plays the station. The favourite button inside has its own
    // clickable, which takes taps within its bounds, so those taps toggle the favourite instead of
    // starting playback.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 64.dp)
            .clickable(role = Role.Button, onClickLabel = station.name, onClick = onPlay)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ArtworkImage(
            artwork = station.artwork,
            modifier = Modifier.size(52.dp),
            cornerRadius = 10.dp,
        )
        // The weight gives the text column only the width left after the artwork and icons, so
        // long names are ellipsized instead of pushing the buttons out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = station.name,
                style = TalnoToType.rowTitle,
                color = if (isPlaying) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = stationSubtitle(station),
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (isPlaying) {
            NeoIcon(
                TalnoToIcons.play,
                contentDescription = stringResource(R.string.radio_now_playing_content_description),
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
        // The same label is both the click action label and the icon's content description, and it
        // flips between add and remove with station.favorite.
        val favLabel = stringResource(
            if (station.favorite) R.string.radio_fav_remove else R.string.radio_fav_add,
        )
        // Sizing to minTouchTarget keeps the tap area at the design-system minimum even though the
        // icon inside is smaller.
        Box(
            modifier = Modifier
                .size(minTouchTarget)
                .clip(CircleShape)
                .clickable(role = Role.Button, onClickLabel = favLabel, onClick = onToggleFavorite),
            contentAlignment = Alignment.Center,
        ) {
            NeoIcon(
                icon = if (station.favorite) {
                    TalnoToIcons.favorite
                } else {
                    TalnoToIcons.favoriteOutline
                },
                contentDescription = favLabel,
                tint = if (station.favorite) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }
    }
}

/**
 * Builds up to three groups joined by " · ". The groups are country, then codec and bitrate, then
 * the first two tags joined by ", ". Empty groups become null and are dropped, so no stray
 * separators appear. Example: country Italy, codec MP3, bitrate 128, tags [pop, rock, news] gives
 * "Italy · MP3 · 128 kbps · pop, rock".
 */
private fun stationSubtitle(station: RadioStation): String {
    val parts = listOfNotNull(
        station.country,
        listOfNotNull(station.codec, station.bitrateKbps?.let { "$it kbps" })
            .joinToString(" · ")
            .ifBlank { null },
        station.tags.take(2).joinToString(", ").ifBlank { null },
    )
    // When every group is missing or blank, the joined text is blank and the station description
    // is shown instead.
    return parts.joinToString(" · ").ifBlank { station.description }
}

@Composable
private fun GenreChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // clip runs before background and clickable, so both the fill and the press ripple follow the
    // rounded shape.
    val shape = RoundedCornerShape(18.dp)
    Box(
        modifier = Modifier
            .defaultMinSize(minHeight = minTouchTarget)
            .clip(shape)
            .background(
                if (selected) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.surfaceContainerHigh
                },
            )
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            style = TalnoToType.label,
            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
        )
    }
}

@Composable
internal fun HintRow(text: String) {
    // The text fills the row width so that centred alignment places it in the middle of the list.
    Text(
        text,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 24.dp),
        style = TalnoToType.body,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
    )
}

@Composable
internal fun LoadingRow() {
    // The full-width box with vertical padding centres the spinner horizontally within a list or
    // column.
    Box(Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
private fun NetworkErrorRow(onRetry: () -> Unit) {
    // The row only forwards the tap, so the view model's retry decides which load to repeat. The
    // same row is used by the search, Italy and genre tabs.
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            stringResource(R.string.radio_network_error),
            style = TalnoToType.body,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        NeoButton(text = stringResource(R.string.radio_retry), onClick = onRetry, style = NeoButtonStyle.Secondary)
    }
}
