package app.talnoto.feature.video

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.ArtworkPalette
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.formatReleaseDate
import app.talnoto.core.model.Series
import app.talnoto.core.model.VideoItem

// Lazy content of the series detail screen: hero, title block, actions, overview,
// credits, season tabs, season header and the episodes of the active season.
private fun LazyListScope.seriesDetailItems(
    series: Series,
    seasons: List<SeasonGroup>,
    activeSeason: SeasonGroup?,
    palette: ArtworkPalette,
    onPlay: (VideoItem) -> Unit,
    state: State<SeriesUiState>,
    model: SeriesViewModel,
    tabLabels: List<String>,
    selectedTab: MutableIntState,
    onEpisodeClick: (VideoItem) -> Unit,
) {
    item {
        Box {
            ArtworkImage(
                heroArtwork(series.artwork, series.metadata),
                Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                0.dp,
            )
            // Darkens the lower part of the hero image.
            Box(
                Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f)),
                            startY = 200f,
                        ),
                    ),
            )
            // Darkens the top edge of the hero image.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Black.copy(alpha = 0.6f), Color.Transparent),
                        ),
                    ),
            )
        }
    }
    item {
        val poster = posterArtwork(series.artwork, series.metadata)
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Without a poster, the weighted column takes the full row width.
            if (poster != null) {
                ArtworkImage(poster, Modifier.width(104.dp).aspectRatio(2f / 3f), 10.dp)
            }
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.video_detail_series),
                    color = palette.accent,
                    style = TalnoToType.micro,
                )
                // Marked as a heading for accessibility services. Long titles are cut off after
                // three lines.
                Text(
                    series.title,
                    modifier = Modifier.padding(top = 4.dp).semantics { heading() },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = TalnoToType.heroTitle,
                )
                // The release date is preferred over the bare year. listOfNotNull drops missing
                // parts, so the line never shows empty slots or doubled separators between them.
                val meta =
                    listOfNotNull(
                        series.metadata.releaseDate?.let { formatReleaseDate(it) }
                            ?: series.metadata.year?.toString(),
                        seriesStatusText(series.metadata.seriesStatus),
                        pluralStringResource(R.plurals.video_seasons, series.seasonCount, series.seasonCount),
                        pluralStringResource(R.plurals.video_episodes, series.episodeCount, series.episodeCount),
                        if (series.watchedCount > 0) {
                            // The plural form follows watchedCount. The watched and total episode
                            // counts are the two format arguments, in that order.
                            pluralStringResource(
                                R.plurals.video_watched_of,
                                series.watchedCount,
                                series.watchedCount,
                                series.episodeCount,
                            )
                        } else {
                            null
                        },
                    ).joinToString(" \u00b7 ")
                Text(
                    meta,
                    Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = TalnoToType.tech,
                )
                RatingChip(
                    series.metadata.voteAverage,
                    series.metadata.voteCount,
                    Modifier.padding(top = 6.dp),
                )
                // An empty genre list leaves out the whole line, padding included.
                if (series.metadata.genres.isNotEmpty()) {
                    Text(
                        series.metadata.genres.joinToString(" \u00b7 "),
                        Modifier.padding(top = 6.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = TalnoToType.support,
                    )
                }
            }
        }
    }
    item { seriesActionsItem(series, palette, onPlay, state, model) }
    // A null or blank overview adds no item at all, not an empty one.
    series.metadata.overview?.takeIf { it.isNotBlank() }?.let { overview ->
        item(key = "overview") { seriesOverviewItem(overview, series) }
    }
    item(key = "credits") { CreditsSection(state.value.credits) }
    // Tabs are shown only when there is more than one season to switch between.
    if (seasons.size > 1) {
        item { seriesTabsItem(tabLabels, seasons, selectedTab) }
    }
    // The header appears only when the active group has a season number and seasonInfo holds an
    // entry for it. Its key embeds the season, so each season gets its own item.
    activeSeason?.season?.let { season ->
        state.value.seasonInfo[season]?.let { match ->
            item(key = "season-${match.season}") { SeasonHeader(match) }
        }
    }
    item { Spacer(Modifier.height(8.dp)) }
    // Episodes are keyed by id, and Compose requires those keys to be unique within the list. With
    // no active season the list is empty and only the spacer follows.
    items(activeSeason?.episodes.orEmpty(), key = { it.id }) { episode ->
        EpisodeCard(video = episode, onClick = { onEpisodeClick(episode) })
    }
}
