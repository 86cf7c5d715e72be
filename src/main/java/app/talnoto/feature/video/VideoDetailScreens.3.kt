package app.talnoto.feature.video

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.ArtworkPalette
import app.talnoto.core.designsystem.MinTouchTarget
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.VideoProgressAndWatched
import app.talnoto.core.designsystem.formatDurationHuman
import app.talnoto.core.designsystem.formatReleaseDate
import app.talnoto.core.model.MediaCredit
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoKind

// Builds the scrollable body of the video detail screen: the hero artwork, the title block,
// the series link, the facts line, the rating, genres, overview, credits and the queue items.
//
// Members used here and declared elsewhere in the file:
// @Composable fun episodeTitle(item: VideoItem): String
// @Composable fun VideoDetailActionsItem(item: VideoItem, palette: ArtworkPalette, model: VideoDetailViewModel, state: State<*>, onAction: (String) -> Unit)
// @Composable fun VideoDetailOverviewItem(overview: String, item: VideoItem)
// @Composable fun VideoDetailQueueHeader()
// @Composable fun VideoDetailQueueRow(video: VideoItem)
private fun LazyListScope.videoDetailScreenItems(
    item: VideoItem,
    queue: List<VideoItem>,
    palette: ArtworkPalette,
    onSeriesClick: (seriesKey: String) -> Unit,
    model: VideoDetailViewModel,
    state: State<*>,
    onAction: (String) -> Unit,
    creditsState: State<List<MediaCredit>>,
) {
    item {
        Box {
            ArtworkImage(
                heroArtwork(item.artwork, item.metadata),
                Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                0.dp,
            )
            // Darkens the lower part of the artwork
            Box(
                Modifier.matchParentSize().background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f)),
                        startY = 200f,
                    ),
                ),
            )
            // Darkens the top edge of the artwork
            Box(
                Modifier.fillMaxWidth().height(120.dp).background(
                    Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.6f), Color.Transparent)),
                ),
            )
            // The progress overlay is drawn last so it sits above both gradients.
            VideoProgressAndWatched(item, Modifier.matchParentSize())
        }
    }
    item {
        // Only movies get the side poster. Episodes and other kinds show the title column at full
        // width.
        val poster = if (item.kind == VideoKind.Movie) posterArtwork(item.artwork, item.metadata) else null
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            if (poster != null) {
                ArtworkImage(poster, Modifier.width(104.dp).aspectRatio(2f / 3f), 10.dp)
            }
            // The weight gives the column whatever width the 104 dp poster and spacing leave.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(
                        when (item.kind) {
                            VideoKind.Movie -> R.string.video_detail_movie
                            VideoKind.Episode -> R.string.video_detail_episode
                            VideoKind.Other -> R.string.video_detail_other
                        },
                    ),
                    color = palette.accent,
                    style = TalnoToType.micro,
                )
                // Episodes show episodeTitle(item) instead of item.title, followed by a link to
                // their series.
                if (item.kind == VideoKind.Episode) {
                    Text(
                        text = episodeTitle(item),
                        modifier = Modifier.padding(top = 4.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        style = TalnoToType.heroTitle,
                    )
                    // The key is copied into a local so the click lambda captures a non-null
                    // String. Checking seriesTitle in the same condition is what the `!!` below
                    // relies on.
                    val seriesKey = item.seriesKey
                    if (seriesKey != null && item.seriesTitle != null) {
                        // The clip comes before clickable so the ripple follows the rounded
                        // corners. The minimum height keeps the link at touch-target size even
                        // with one short line of text.
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .clickable { onSeriesClick(seriesKey) }
                                .defaultMinSize(minHeight = MinTouchTarget)
                                .padding(end = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = item.seriesTitle!!,
                                modifier = Modifier.weight(1f, fill = false),
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.92f),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = TalnoToType.rowTitle,
                            )
                            NeoIcon(
                                TalnoToIcons.ChevronRight,
                                stringResource(R.string.video_open_series),
                                Modifier.size(18.dp),
                                palette.accent,
                            )
                        }
                    }
                } else {
                    Text(
                        text = item.title,
                        modifier = Modifier.padding(top = 4.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        style = TalnoToType.heroTitle,
                    )
                }
                // Episodes use the air date and everything else uses the release date. Without a
                // date, the year is shown instead.
                val date = if (item.kind == VideoKind.Episode) item.metadata.airDate else item.metadata.releaseDate
                // Null parts are dropped and a duration of zero or less is left out. For example,
                // a movie with only year 2019 and container "mkv" gives "2019 · mkv".
                val facts = listOfNotNull(
                    item.episodeCode,
                    date?.let { formatReleaseDate(it) } ?: item.year?.toString(),
                    item.durationMs.takeIf { it > 0L }?.let { formatDurationHuman(it) },
                    qualityLabel(item.width, item.height),
                    item.container,
                ).joinToString(" \u00b7 ")
                // If every part is null, the joined string is empty and the whole line is skipped.
                if (facts.isNotEmpty()) {
                    Text(
                        text = facts,
                        modifier = Modifier.padding(top = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = TalnoToType.tech,
                    )
                }
                RatingChip(item.metadata.voteAverage, item.metadata.voteCount, Modifier.padding(top = 6.dp))
                if (item.metadata.genres.isNotEmpty()) {
                    Text(
                        text = item.metadata.genres.joinToString(" \u00b7 "),
                        modifier = Modifier.padding(top = 6.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = TalnoToType.support,
                    )
                }
            }
        }
    }
    item { VideoDetailActionsItem(item, palette, model, state, onAction) }
    // The overview item is added only for non-blank text, so an empty or whitespace overview
    // leaves no gap.
    item.metadata.overview?.takeIf { it.isNotBlank() }?.let { overview ->
        item(key = "overview") { VideoDetailOverviewItem(overview, item) }
    }
    if (item.kind == VideoKind.Movie) {
        // The State is read inside the item content, so credit updates recompose only this item.
        // Credits are shown for movies only.
        item(key = "credits") { CreditsSection(creditsState.value) }
    }
    item { VideoDetailQueueHeader() }
    items(queue) { video -> VideoDetailQueueRow(video) }
}
