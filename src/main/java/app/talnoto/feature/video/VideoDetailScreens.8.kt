package app.talnoto.feature.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.ArtworkPalette
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.NeoTabs
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.Series

// Series detail list items: the action buttons, the overview section and the season tabs.
@Composable
fun LazyItemScope.seriesActionsItem(
    series: Series,
    palette: ArtworkPalette,
    onMatch: (MatchTarget) -> Unit,
    state: State<SeriesUiState>,
    model: SeriesViewModel,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The play button appears only when there is a next episode. Its label uses the episode
        // code, or the title when there is no code.
        state.value.next?.let { next ->
            val label = if (next.resuming) {
                stringResource(R.string.video_resume_episode, next.item.episodeCode ?: episodeTitle(next.item))
            } else {
                stringResource(R.string.video_watch_next_episode, next.item.episodeCode ?: episodeTitle(next.item))
            }
            NeoButton(
                label = label,
                icon = TalnoToIcons.play,
                style = NeoButtonStyle.Tinted,
                accentColor = palette.accent,
                modifier = Modifier.fillMaxWidth(),
                onClick = model::playNext,
            )
        }
        // The confirmation notice appears only for NeedsConfirmation, while the match button below
        // is always shown.
        if (series.metadata.status == MatchStatus.NeedsConfirmation) {
            Text(
                text = stringResource(R.string.video_match_needs_confirmation),
                style = TalnoToType.support,
                color = palette.accent,
            )
        }
        NeoButton(
            label = stringResource(R.string.video_match_action),
            icon = TalnoToIcons.search,
            style = NeoButtonStyle.Secondary,
            modifier = Modifier.fillMaxWidth(),
            onClick = { onMatch(MatchTarget.Series(series.key)) },
        )
    }
}

// Overview section: heading label followed by the series synopsis.
@Composable
fun LazyItemScope.seriesOverviewItem(
    text: String,
    series: Series,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
    ) {
        // Marked as a heading so accessibility services can jump between sections.
        Text(
            text = stringResource(R.string.video_section_overview),
            modifier = Modifier.semantics { heading() },
            color = MaterialTheme.colorScheme.primary,
            style = TalnoToType.micro,
        )
        OverviewText(
            text = text,
            textTestTag = "series-overview-${series.key}",
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}

@Composable
fun LazyItemScope.seriesTabsItem(
    tabs: List<String>,
    items: List<Any>,
    state: MutableIntState,
) {
    Box(modifier = Modifier.padding(top = 12.dp)) {
        NeoTabs(
            tabs = tabs,
            selectedIndex = state.intValue.coerceIn(0, items.lastIndex),
            onSelect = { index -> state.intValue = index },
        )
    }
}

@Composable
fun LazyItemScope.seriesEpisodeRowItem(
    index: Int,
    item: VideoItem,
    series: Series,
    palette: ArtworkPalette,
    onPlay: (VideoSourceRef) -> Unit,
) {
    // Read once so that the enabled flag and the click handler test the same value. With no source
    // the row is disabled and a click does nothing.
    val sourceRef = item.sourceRef
    SectionCard(padding = 12.dp, modifier = Modifier.fillMaxWidth()) {
        EpisodeRow(
            code = item.episodeCode ?: "${index + 1}".padStart(2, '0'),
            title = episodeTitle(item),
            // No per-episode remaining time or progress is shown here.
            remaining = null,
            progress = 0f,
            accent = palette.accent,
            watched = item.watchState == WatchState.Watched,
            enabled = sourceRef != null,
            modifier = Modifier.testTag("series-episode-row-$index"),
            onClick = { sourceRef?.let(onPlay) },
        )
    }
}
