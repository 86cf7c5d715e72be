package app.talnoto.feature.video

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.atmosphere
import app.talnoto.core.designsystem.EmptyState
import app.talnoto.core.designsystem.rememberArtworkPalette

@Composable
fun SeriesDetailScreen(
    model: SeriesViewModel,
    onBack: () -> Unit,
    onOpenEpisode: (String) -> Unit,
    modifier: Modifier = Modifier,
    onCorrectIdentification: (MatchTarget) -> Unit = {},
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    val series = state.series
    val palette = rememberArtworkPalette(series?.artwork)
    // Survives recreation as a bare index, so it can outrun the current season list, hence the
    // clamp below.
    var selectedSeason by rememberSaveable { mutableIntStateOf(0) }
    Box(
        modifier = modifier
            .fillMaxSize()
            .atmosphere(palette.glow, height = 420.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        if (series == null) {
            Column(Modifier.fillMaxSize()) {
                BackBar("", onBack)
                // While loading, only the back bar shows; the empty state appears once loading
                // ends with no series.
                if (!state.isLoading) {
                    EmptyState(
                        icon = TalnoToIcons.video,
                        title = stringResource(R.string.video_series_missing_title),
                        message = stringResource(R.string.video_series_missing_message),
                    )
                }
            }
        } else {
            val seasons = state.seasons
            // Clamps the saved index so a shrunken season list still shows its last season: with 3
            // seasons, a saved 5 becomes 2. The coerceAtLeast(0) keeps the range valid when the
            // list is empty, where getOrNull then yields null.
            val visibleSeason = seasons.getOrNull(selectedSeason.coerceIn(0, (seasons.size - 1).coerceAtLeast(0)))
            // Groups without a season number get the shared "other episodes" label.
            val labels =
                seasons.map { group ->
                    group.season?.let { season -> stringResource(R.string.video_season_n, season) }
                        ?: stringResource(R.string.video_other_episodes)
                }
            LazyColumn(
                modifier = Modifier.fillMaxSize().testTag("series-detail"),
                contentPadding = PaddingValues(bottom = 32.dp),
            ) {
                seriesLazyItems(
                    series = series,
                    seasons = seasons,
                    visibleSeason = visibleSeason,
                    palette = palette,
                    onCorrectIdentification = onCorrectIdentification,
                    state = state,
                    model = model,
                    labels = labels,
                    selectedSeason = selectedSeason,
                    onSelectSeason = { selectedSeason = it },
                    onOpenEpisode = onOpenEpisode,
                )
            }
            // Placed after the LazyColumn so the Box draws it on top of the scrolling content.
            Box(modifier = Modifier.align(Alignment.TopStart)) {
                BackBar(stringResource(R.string.video_detail_series), onBack)
            }
        }
    }
}
