package app.talnoto.feature.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.designsystem.ArtworkPalette
import app.talnoto.core.designsystem.EmptyState
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.atmosphere
import app.talnoto.core.designsystem.rememberArtworkPalette
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoKind

/**
 * Shows one video, or a back bar with an empty state once loading ends without an item.
 */
@Composable
fun VideoDetailScreen(
    model: VideoDetailViewModel,
    onBack: () -> Unit,
    onOpenSeries: (String) -> Unit,
    modifier: Modifier = Modifier,
    onCorrectIdentification: (MatchTarget) -> Unit = {},
) {
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val credits = model.credits.collectAsStateWithLifecycle()
    val current = uiState.value.item
    val palette = rememberArtworkPalette(current?.artwork)
    Box(
        modifier = modifier
            .fillMaxSize()
            .atmosphere(palette.glow, height = 420.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        if (current == null) {
            // No item: back bar only, plus an empty state once loading has finished.
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // There is no item yet, so there is no movie or episode title to show.
                BackBar(title = "", onBack = onBack)
                // While loading, only the back bar shows, so the missing-item message never
                // flashes before data arrives.
                if (!uiState.value.isLoading) {
                    EmptyState(
                        icon = TalnoToIcons.Video,
                        title = stringResource(R.string.video_missing_title),
                        message = stringResource(R.string.video_missing_message),
                    )
                }
            }
            // Leaves the Box content here, so neither the list nor the titled bar is composed
            // without an item.
            return@Box
        }
        val rows = current.techRows()
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .testTag("video-detail"),
            contentPadding = PaddingValues(bottom = 32.dp),
        ) {
            videoDetailItems(current, rows, palette, onOpenSeries, model, uiState, onCorrectIdentification, credits)
        }
        // Declared after the list so this Box draws on top of it and the back bar stays pinned
        // while the list scrolls.
        Box(modifier = Modifier.align(Alignment.TopStart)) {
            BackBar(
                title = stringResource(
                    if (current.kind == VideoKind.Episode) R.string.video_detail_episode else R.string.video_detail_movie,
                ),
                onBack = onBack,
            )
        }
    }
}

@Composable
private fun BackBar(
    title: String,
    onBack: () -> Unit,
) {
    TopBar(title = title, onBack = onBack, backDescription = stringResource(R.string.common_back))
}

/**
 * Episode-only items come before the overview, credits, tech and action items.
 */
private fun LazyListScope.videoDetailItems(
    video: VideoItem,
    rows: List<Pair<String, String>>,
    palette: ArtworkPalette,
    onOpenSeries: (String) -> Unit,
    model: VideoDetailViewModel,
    uiState: State<VideoDetailUiState>,
    onCorrectIdentification: (MatchTarget) -> Unit,
    credits: State<List<CreditEntry>>,
) {
    item {
        HeroHeader(item = video, palette = palette)
    }

    if (video.kind == VideoKind.Episode) {
        item {
            // Tapping does nothing when the episode has no seriesId.
            SeriesCard(
                item = video,
                onOpenSeries = { video.seriesId?.let(onOpenSeries) },
            )
        }

        item {
            SeasonRail(
                seriesId = video.seriesId.orEmpty(),
                selectedSeason = uiState.value.selectedSeason,
                seasons = uiState.value.seasons,
                onSelectSeason = model::selectSeason,
            )
        }

        // Keys are episode ids, which must be unique within the list, or the lazy list throws.
        itemsWithLeadingPadding(uiState.value.episodes, key = { it.id }) { episode ->
            EpisodeRow(
                episode = episode,
                onWatchClick = {},
                onToggleWatched = model::toggleWatched,
            )
        }
    }

    item {
        // The item is always added; a null or blank overview leaves it empty.
        video.overview?.takeIf(String::isNotBlank)?.let { overview ->
            AppCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = if (video.kind == VideoKind.Episode) {
                            stringResource(R.string.video_detail_synopsis_episode)
                        } else {
                            stringResource(R.string.video_detail_synopsis_movie)
                        },
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    // The overview is capped at two lines and ends with an ellipsis when longer.
                    Text(
                        text = overview,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }

    // Credits are read while the list is built, so the section is added only when at least one
    // entry exists.
    val cast = credits.value
    if (cast.isNotEmpty()) {
        item {
            CreditsSection(credits = cast)
        }
    }

    item {
        VideoTechCard(rows = rows)
    }

    item {
        VideoActionRow(
            item = video,
            onReattempt = { model.reattemptMetadata(video) },
            onCorrectMatch = {
                MatchTarget(
                    videoId = video.id,
                    title = video.title,
                    imdbId = video.favoriteIdentity.imdbId,
                )
                    .also(onCorrectIdentification)
            },
        )
    }
}
