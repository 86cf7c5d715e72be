/*
 * Builds the scrolling body of a video detail screen, plus a top bar with a back arrow. The list
 * extension adds its items in a fixed order: hero header; for episodes, a series card, season rail
 * and episode rows; then the overview card, credits, technical rows and action row. It reads the
 * view model's UI state and the credits through State values. Season selection, watched toggles
 * and metadata retries go back to the view model. Identification corrections leave through a
 * callback as a MatchTarget.
 */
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

@Composable
private fun BackBar(
    title: String,
    onBack: () -> Unit,
) {
    // Passes the localized back label to TopBar as the back button's description.
    TopBar(title = title, onBack = onBack, backDescription = stringResource(R.string.common_back))
}

/**
 * Takes the video, its technical label and value pairs and its artwork palette. Season, episode
 * and credit data come from the two State parameters.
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
            // The series tap does nothing when seriesId is null, because let only runs the
            // callback for a non-null id.
            SeriesCard(
                item = video,
                onOpenSeries = { video.seriesId?.let(onOpenSeries) },
            )
        }

        item {
            // A null seriesId reaches SeasonRail as an empty string, not as null.
            SeasonRail(
                seriesId = video.seriesId.orEmpty(),
                selectedSeason = uiState.value.selectedSeason,
                seasons = uiState.value.seasons,
                onSelectSeason = model::selectSeason,
            )
        }

        // Episodes are keyed by id so rows keep their identity when the list changes. LazyColumn
        // needs every key to be unique, so duplicate episode ids are not allowed.
        itemsWithLeadingPadding(uiState.value.episodes, key = { it.id }) { episode ->
            EpisodeRow(
                episode = episode,
                onWatchClick = {},
                onToggleWatched = model::toggleWatched,
            )
        }
    }

    item {
        // A null or blank overview still adds an item, but that item draws nothing.
        video.overview?.takeIf(String::isNotBlank)?.let { overview ->
            AppCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = if (video.kind == VideoKind.Episode) {
                            stringResource(R.string.video_section_overview)
                        } else {
                            stringResource(R.string.video_section_overview)
                        },
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    // The overview is cut to two lines and ends with an ellipsis when it is
                    // longer.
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

    // Credits are read once, so the empty check and the section use the same list.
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
        // A retry sends the current video to the view model. A correction builds a MatchTarget
        // from the video's id, title and IMDb id, then passes it to onCorrectIdentification
        // through also.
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
