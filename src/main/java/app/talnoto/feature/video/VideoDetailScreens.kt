/*
 * Renders two detail screens for a video library: one for a single movie or episode, and one for a
 * series. Each screen is a full-screen Box holding a LazyColumn, with a BackBar drawn over its
 * top. Each screen collects its view model's UI state with the lifecycle. If loading has ended
 * without a model object, it shows an empty state. Otherwise it hands the state to a LazyListScope
 * builder that emits hero artwork, a title block, actions, overview and credits, followed by
 * either technical rows or season tabs with episode rows. The series screen keeps the chosen
 * season index in a saveable int state, which the tab row writes and the screen reads to pick the
 * season to show. Playback, watched toggling and next-episode playback go to the view models,
 * while opening a series or an episode and correcting a match go back to the caller as lambdas.
 */
package app.talnoto.feature.video

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.data.video.SeasonMatch
import app.talnoto.core.data.video.VideoCodecLabels
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.ArtworkPalette
import app.talnoto.core.designsystem.EmptyState
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.NeoTabs
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.asString
import app.talnoto.core.designsystem.VideoProgressAndWatched
import app.talnoto.core.designsystem.atmosphere
import app.talnoto.core.designsystem.formatDuration
import app.talnoto.core.designsystem.formatDurationHuman
import app.talnoto.core.designsystem.formatReleaseDate
import app.talnoto.core.designsystem.minTouchTarget
import app.talnoto.core.designsystem.rememberArtworkPalette
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.Series
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoKind

/** Back control followed by a single-line title. */
@Composable
private fun BackBar(title: String, onBack: () -> Unit) {
    // The row applies statusBarsPadding itself, so when it is overlaid on a list it sits below the
    // system status bar rather than under it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button comes first in the row, so the title always starts after it.
        NeoIconButton(TalnoToIcons.arrowBack, stringResource(R.string.video_back), onBack)
        // weight(1f) gives the title whatever width the button leaves, and maxLines = 1 keeps a
        // long title on one line instead of growing the bar taller.
        Text(
            text = title,
            style = TalnoToType.label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            modifier = Modifier.weight(1f).padding(start = 4.dp),
        )
    }
}

/** Episode title, else a numbered episode label, else the item title. */
@Composable
fun episodeTitle(item: VideoItem): String =
    item.episodeTitle
        ?: item.episode?.let { stringResource(R.string.video_episode_n, it) }
        ?: item.title

/**
 * Detail screen for one video item, driven by VideoDetailViewModel. onOpenSeries receives the
 * series key from the series link. onCorrectIdentification receives the MatchTarget chosen by the
 * match button and does nothing by default.
 */
@Composable
fun VideoDetailScreen(
    model: VideoDetailViewModel,
    onBack: () -> Unit,
    onOpenSeries: (String) -> Unit,
    modifier: Modifier = Modifier,
    onCorrectIdentification: (MatchTarget) -> Unit = {},
) {
    // Both flows are kept as State objects rather than read values, so the item builder can pass
    // them on and the reads of .value happen inside the list items that use them.
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val credits = model.credits.collectAsStateWithLifecycle()
    // A null item drives the empty branch below; all later code uses the smart-cast, non-null
    // current.
    val current = uiState.value.item
    // The palette is remembered before the null check, so this composable call happens on every
    // composition and receives null artwork while no item is loaded.
    val palette = rememberArtworkPalette(current?.artwork)
    // The glow is applied through atmosphere with a 420 dp height, the same values the series
    // screen uses.
    Box(
        modifier = modifier
            .fillMaxSize()
            .atmosphere(palette.glow, height = 420.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        if (current == null) {
            // No item: back bar only, plus an empty state once loading has finished.
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // An empty title keeps the bar's layout without naming an item kind that is not
                // known yet.
                BackBar(title = "", onBack = onBack)
                if (!uiState.value.isLoading) {
                    EmptyState(
                        icon = TalnoToIcons.video,
                        title = stringResource(R.string.video_missing_title),
                        message = stringResource(R.string.video_missing_message),
                    )
                }
            }
            // Leaves the Box content early, so the list and the overlaid bar below are never
            // composed without an item.
            return@Box
        }
        // The tech rows are computed from the current item on each composition and passed to the
        // builder as a ready list.
        val rows = techRows(current)
        // The testTag lets UI tests find the list, and the 32 dp bottom padding keeps the last
        // tech row clear of the screen edge.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .testTag("video-detail"),
            contentPadding = PaddingValues(bottom = 32.dp),
        ) {
            // The builder runs inside LazyColumn's DSL rather than as a composable, so it only
            // declares items; their content composes lazily as they come into view.
            videoDetailScreenItems(current, rows, palette, onOpenSeries, model, uiState, onCorrectIdentification, credits)
        }
        // Declared after the LazyColumn, so this bar is drawn on top of the scrolling hero instead
        // of scrolling away with it.
        Box(modifier = Modifier.align(Alignment.TopStart)) {
            // Episode gives the episode label, while Movie and Other both give the movie label
            // here; the title block below has a separate label for Other.
            BackBar(
                title = stringResource(
                    if (current.kind == VideoKind.Episode) R.string.video_detail_episode else R.string.video_detail_movie,
                ),
                onBack = onBack,
            )
        }
    }
}

// Builds the scrollable body of the video detail screen: the hero artwork, the title block,
// the series link, the facts line, the rating, genres, overview, credits and the tech rows.
//
// The tech rows are the technical details: a header, then one row each.
private fun LazyListScope.videoDetailScreenItems(
    item: VideoItem,
    techRows: List<TechRow>,
    palette: ArtworkPalette,
    onSeriesClick: (seriesKey: String) -> Unit,
    model: VideoDetailViewModel,
    state: State<VideoDetailUiState>,
    onAction: (MatchTarget) -> Unit,
    creditsState: State<List<MediaCredit>>,
) {
    // The hero item stacks, in a Box, the artwork at 16:9 with no corner radius, two gradient
    // scrims and the progress overlay, with later children drawn over earlier ones. The lower
    // scrim begins its fade at startY 200, which Brush measures in pixels, not dp.
    item {
        Box {
            // heroArtwork chooses the image from the item's artwork and metadata, and the result
            // is drawn edge to edge.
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
            // Drawn last so the progress and watched marks stay above both scrims. matchParentSize
            // sizes the overlay to the artwork, because the Box wraps the image.
            VideoProgressAndWatched(item, Modifier.matchParentSize())
        }
    }
    // Title block: an optional poster beside a column holding the kind label, title, series link,
    // facts line, rating and genres.
    item {
        // Only movies look up a poster; episodes and Other get null here, so their text column
        // takes the full width.
        val poster = if (item.kind == VideoKind.Movie) posterArtwork(item.artwork, item.metadata) else null
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            if (poster != null) {
                // Fixed 104 dp width at a 2:3 portrait ratio gives a poster about 156 dp tall,
                // with 10 dp corners.
                ArtworkImage(poster, Modifier.width(104.dp).aspectRatio(2f / 3f), 10.dp)
            }
            // weight(1f) gives the text column all the width left after the poster and the 16 dp
            // gap.
            Column(modifier = Modifier.weight(1f)) {
                // The when over VideoKind has no else branch, so adding a kind stops this
                // expression compiling until a label is chosen for it.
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
                // Episodes show their episode title and then a link to the series; movies and
                // Other show the plain item title.
                if (item.kind == VideoKind.Episode) {
                    // episodeTitle falls back from the episode title to a numbered label to the
                    // item title, so this text always has a value.
                    Text(
                        text = episodeTitle(item),
                        modifier = Modifier.padding(top = 4.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        style = TalnoToType.heroTitle,
                    )
                    // Copied into a local val so the null check smart-casts it and the click
                    // lambda captures a non-null key.
                    val seriesKey = item.seriesKey
                    // The link appears only when both the series key and the series title exist;
                    // if either is missing, the link is hidden.
                    if (seriesKey != null && item.seriesTitle != null) {
                        // Clipping comes before clickable so the ripple stays inside the 12 dp
                        // rounded shape, and defaultMinSize keeps the tap target at least
                        // minTouchTarget tall.
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .clickable { onSeriesClick(seriesKey) }
                                .defaultMinSize(minHeight = minTouchTarget)
                                .padding(end = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The !! relies on the null check of seriesTitle just above. weight
                            // with fill = false lets the title shrink and ellipsize, so the
                            // chevron stays visible.
                            Text(
                                text = item.seriesTitle!!,
                                modifier = Modifier.weight(1f, fill = false),
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.92f),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = TalnoToType.rowTitle,
                            )
                            // The chevron is tinted with the palette accent and carries the
                            // open-series string.
                            NeoIcon(
                                TalnoToIcons.chevronRight,
                                stringResource(R.string.video_open_series),
                                Modifier.size(18.dp),
                                palette.accent,
                            )
                        }
                    }
                } else {
                    // Uses the same style and three-line cap as the episode title, so all kinds
                    // lay out alike.
                    Text(
                        text = item.title,
                        modifier = Modifier.padding(top = 4.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        style = TalnoToType.heroTitle,
                    )
                }
                // Episodes use the air date; every other kind uses the release date.
                val date = if (item.kind == VideoKind.Episode) item.metadata.airDate else item.metadata.releaseDate
                // listOfNotNull drops missing facts, so separators only join values that are
                // present. A formatted date wins over the year, and a zero duration is skipped.
                // Example: no episode code or date, year 2019, zero duration, a null quality label
                // and container "mkv" give "2019 · mkv".
                val facts = listOfNotNull(
                    item.episodeCode,
                    date?.let { formatReleaseDate(it) } ?: item.year?.toString(),
                    item.durationMs.takeIf { it > 0L }?.let { formatDurationHuman(it) },
                    qualityLabel(item.width, item.height),
                    item.container,
                ).joinToString(" \u00b7 ")
                // When every fact is missing, the joined string is empty and no Text is emitted,
                // so no blank padded line is left.
                if (facts.isNotEmpty()) {
                    Text(
                        text = facts,
                        modifier = Modifier.padding(top = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = TalnoToType.tech,
                    )
                }
                // RatingChip is called unconditionally with the vote average and count, and 6 dp
                // of top spacing.
                RatingChip(item.metadata.voteAverage, item.metadata.voteCount, Modifier.padding(top = 6.dp))
                // Genres are shown as one line joined by middle dots, and only when at least one
                // genre exists.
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
    // The action block has no key and reads the playback state from the State passed in.
    item { VideoDetailItem(item, palette, model, state, onAction) }
    // The overview item is added only for non-blank text, and its fixed key "overview" is unique
    // within this list.
    item.metadata.overview?.takeIf { it.isNotBlank() }?.let { overview ->
        item(key = "overview") { VideoOverviewItem(overview, item) }
    }
    // Credits appear only for movies. They read creditsState.value when the item composes, so new
    // credits recompose just this item.
    if (item.kind == VideoKind.Movie) {
        item(key = "credits") { CreditsSection(creditsState.value) }
    }
    // The tech header and rows always come last; with an empty techRows list, only the header
    // remains.
    item { VideoDetailTechHeader() }
    // The rows have no key, so the list tells them apart by position.
    items(techRows) { row -> VideoDetailTechRow(row) }
}

/**
 * Section heading for the tech rows, marked as a heading in semantics so screen readers can jump
 * to it.
 */
@Composable
private fun VideoDetailTechHeader() {
    Text(
        text = stringResource(R.string.video_tech_title),
        color = MaterialTheme.colorScheme.primary,
        style = TalnoToType.micro,
        modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 4.dp).semantics { heading() },
    )
}

/**
 * One label–value line, with the label in a fixed 96 dp column so the values of all rows start at
 * the same x.
 */
@Composable
private fun VideoDetailTechRow(row: TechRow) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp)) {
        Text(
            text = row.label.asString(),
            style = TalnoToType.support,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.width(96.dp),
        )
        // weight(1f) gives the value the rest of the row, so a long value wraps instead of
        // overlapping the label.
        Text(text = row.value.asString(), style = TalnoToType.label, modifier = Modifier.weight(1f))
    }
}

// Item block of the video detail list: match hint, play/restart buttons, watched toggle,
// match action and playback assessment hints.
@Composable
private fun LazyItemScope.VideoDetailItem(
    item: VideoItem,
    palette: ArtworkPalette,
    model: VideoDetailViewModel,
    state: State<VideoDetailUiState>,
    onMatch: (MatchTarget) -> Unit,
) {
    // A column spaced by 12 dp, in which everything except the play and watched buttons is
    // optional.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The confirmation note appears only when the item's metadata match status is
        // NeedsConfirmation.
        if (item.metadata.status == MatchStatus.NeedsConfirmation) {
            Text(
                stringResource(R.string.video_match_needs_confirmation),
                color = palette.accent,
                style = TalnoToType.support,
            )
        }
        // resumeMs above zero offers two buttons: continue, which calls play(), and restart, which
        // calls play(true). At zero, a single full-width play button calls play().
        if (state.value.resumeMs > 0L) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The label shows resumeMs formatted by formatDuration, and weight(1f) lets this
                // button take whatever width the restart button leaves.
                NeoButton(
                    stringResource(R.string.video_continue_at, formatDuration(state.value.resumeMs)),
                    { model.play() },
                    Modifier.weight(1f),
                    TalnoToIcons.play,
                    NeoButtonStyle.Tinted,
                    accent = palette.accent,
                )
                // Without a modifier, the restart button keeps its own width beside the continue
                // button.
                NeoButton(
                    stringResource(R.string.video_restart),
                    { model.play(true) },
                    style = NeoButtonStyle.Secondary,
                )
            }
        } else {
            NeoButton(
                stringResource(R.string.video_play),
                { model.play() },
                Modifier.fillMaxWidth(),
                TalnoToIcons.play,
                NeoButtonStyle.Tinted,
                accent = palette.accent,
            )
        }
        // One button toggles both ways. Its label follows userData.watched of the item being
        // shown, and every tap calls toggleWatched.
        NeoButton(
            stringResource(
                if (item.userData.watched) R.string.video_mark_unwatched else R.string.video_mark_watched,
            ),
            model::toggleWatched,
            Modifier.fillMaxWidth(),
            TalnoToIcons.check,
            NeoButtonStyle.Secondary,
        )
        // Items of kind Other get no match button at all.
        if (item.kind != VideoKind.Other) {
            // Episodes are matched through their series, everything else as a movie.
            val target = if (item.kind == VideoKind.Episode) {
                // An episode without a series key yields a null target, so no button is shown for
                // it.
                item.seriesKey?.let { MatchTarget.Series(it) }
            } else {
                // Movies are matched by their own item id.
                MatchTarget.Movie(item.id)
            }
            // let runs only for a non-null target, and the click hands that same target to the
            // caller.
            target?.let {
                NeoButton(
                    stringResource(R.string.video_match_action),
                    { onMatch(it) },
                    Modifier.fillMaxWidth(),
                    TalnoToIcons.search,
                    NeoButtonStyle.Secondary,
                )
            }
        }
        // Codec hints appear only when an assessment exists. The video and audio hints are checked
        // separately, so both can appear together.
        state.value.assessment?.let { assessment ->
            if (assessment.videoMissing) {
                // The codec name comes from VideoCodecLabels for the item's video MIME type, and
                // an empty string is passed when no label is returned.
                Text(
                    stringResource(
                        R.string.video_hint_video_missing,
                        VideoCodecLabels.video(item.videoMime) ?: "",
                    ),
                    color = MaterialTheme.colorScheme.error,
                    style = TalnoToType.support,
                )
            }
            if (assessment.audioMissing) {
                // Same pattern as the video hint, using the audio MIME type and the audio-missing
                // string.
                Text(
                    stringResource(
                        R.string.video_hint_audio_missing,
                        VideoCodecLabels.audio(item.audioMime) ?: "",
                    ),
                    color = MaterialTheme.colorScheme.error,
                    style = TalnoToType.support,
                )
            }
        }
    }
}

/*
 * Overview section of the video detail list: a heading and the overview text.
 */

@Composable
private fun LazyItemScope.VideoOverviewItem(overview: String, item: VideoItem) {
    // The 20 dp side padding matches the other sections, so the heading lines up with the title
    // block.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
    ) {
        // Heading semantics let accessibility services treat this label as a section title.
        Text(
            text = stringResource(R.string.video_section_overview),
            color = MaterialTheme.colorScheme.primary,
            style = TalnoToType.micro,
            modifier = Modifier.semantics { heading() },
        )
        // The save key embeds the item id after a "video-overview-" prefix, so it differs for each
        // video and from the series screen's "series-overview-" keys.
        OverviewText(
            text = overview,
            saveKey = "video-overview-${item.id}",
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}

/**
 * Detail screen for one series. onOpenEpisode receives the id of a tapped episode.
 * onCorrectIdentification receives a MatchTarget.Series built from the series key.
 */
@Composable
fun SeriesDetailScreen(
    model: SeriesViewModel,
    onBack: () -> Unit,
    onOpenEpisode: (String) -> Unit,
    modifier: Modifier = Modifier,
    onCorrectIdentification: (MatchTarget) -> Unit = {},
) {
    // Kept as State so the item builder can read fresh values inside its items.
    val uiState = model.uiState.collectAsStateWithLifecycle()
    // The delegate gives this function direct reads of the same state.
    val state by uiState
    val series = state.series
    val palette = rememberArtworkPalette(series?.artwork)
    // Index of the chosen season tab, starting at the first group. rememberSaveable keeps it
    // across configuration changes, and seriesTabsItem writes it.
    val selectedSeason = rememberSaveable { mutableIntStateOf(0) }
    Box(
        modifier = modifier
            .fillMaxSize()
            .atmosphere(palette.glow, height = 420.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Same empty-state rule as the video screen: only the back bar while loading, and the
        // missing message once loading ends without a series.
        if (series == null) {
            Column(Modifier.fillMaxSize()) {
                BackBar("", onBack)
                if (!state.isLoading) {
                    EmptyState(
                        icon = TalnoToIcons.video,
                        title = stringResource(R.string.video_series_missing_title),
                        message = stringResource(R.string.video_series_missing_message),
                    )
                }
            }
        } else {
            // The saved index may point past the end of this list if the season groups have
            // changed since it was chosen.
            val seasons = state.seasons
            // The index is clamped into range before the lookup. With 3 seasons and a saved index
            // of 5, it becomes 2. With no seasons, the upper bound is lifted to 0, getOrNull(0)
            // gives null and no episodes are emitted.
            val visibleSeason = seasons.getOrNull(selectedSeason.intValue.coerceIn(0, (seasons.size - 1).coerceAtLeast(0)))
            // One label per group, built here because stringResource needs a composable context; a
            // group whose season number is null gets the other-episodes label.
            val labels =
                seasons.map { group ->
                    group.season?.let { season -> stringResource(R.string.video_season_n, season) }
                        ?: stringResource(R.string.video_other_episodes)
                }
            // The testTag serves UI tests, and the bottom padding keeps the last episode row clear
            // of the screen edge.
            LazyColumn(
                modifier = Modifier.fillMaxSize().testTag("series-detail"),
                contentPadding = PaddingValues(bottom = 32.dp),
            ) {
                // The mutable tab state is passed down, so the tabs item writes the same value
                // this screen reads above, and the screen recomposes with the new season.
                seriesDetailItems(
                    series = series,
                    seasons = seasons,
                    activeSeason = visibleSeason,
                    palette = palette,
                    onMatch = onCorrectIdentification,
                    state = uiState,
                    model = model,
                    tabLabels = labels,
                    selectedTab = selectedSeason,
                    onEpisodeClick = { onOpenEpisode(it.id) },
                )
            }
            // Placed after the list so the bar is drawn above the scrolling hero.
            Box(modifier = Modifier.align(Alignment.TopStart)) {
                BackBar(stringResource(R.string.video_detail_series), onBack)
            }
        }
    }
}

// Lazy content of the series detail screen: hero, title block, actions, overview,
// credits, season tabs, season header and the episodes of the active season.
private fun LazyListScope.seriesDetailItems(
    series: Series,
    seasons: List<SeasonGroup>,
    activeSeason: SeasonGroup?,
    palette: ArtworkPalette,
    onMatch: (MatchTarget) -> Unit,
    state: State<SeriesUiState>,
    model: SeriesViewModel,
    tabLabels: List<String>,
    selectedTab: MutableIntState,
    onEpisodeClick: (VideoItem) -> Unit,
) {
    // Same 16:9 hero and two scrims as the video screen, but without a progress overlay.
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
        // Unlike movies, every series tries for a poster; when the result is null, the text column
        // takes the full width.
        val poster = posterArtwork(series.artwork, series.metadata)
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            if (poster != null) {
                ArtworkImage(poster, Modifier.width(104.dp).aspectRatio(2f / 3f), 10.dp)
            }
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.video_detail_series),
                    color = palette.accent,
                    style = TalnoToType.micro,
                )
                // The series title is marked as a heading in semantics, which the video screen's
                // title is not.
                Text(
                    series.title,
                    modifier = Modifier.padding(top = 4.dp).semantics { heading() },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = TalnoToType.heroTitle,
                )
                // The season and episode counts are always present, so the meta line always has at
                // least two entries and its Text is always shown. Example: no date or year, an
                // unmapped status, 2 seasons, 20 episodes and 5 watched join three plural strings
                // with middle dots.
                val meta =
                    listOfNotNull(
                        series.metadata.releaseDate?.let { formatReleaseDate(it) }
                            ?: series.metadata.year?.toString(),
                        seriesStatusText(series.metadata.seriesStatus),
                        pluralStringResource(R.plurals.video_seasons, series.seasonCount, series.seasonCount),
                        pluralStringResource(R.plurals.video_episodes, series.episodeCount, series.episodeCount),
                        if (series.watchedCount > 0) {
                            // The watched count picks the plural form, and it is passed with the
                            // episode count as format arguments, for example 5 and 20.
                            pluralStringResource(
                                R.plurals.video_watched_of,
                                series.watchedCount,
                                series.watchedCount,
                                series.episodeCount,
                            )
                        } else {
                            // When nothing has been watched, no entry is added, so no zero-watched
                            // text appears.
                            null
                        },
                    ).joinToString(" \u00b7 ")
                Text(
                    meta,
                    Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = TalnoToType.tech,
                )
                // Same rating chip call and spacing as on the video screen.
                RatingChip(
                    series.metadata.voteAverage,
                    series.metadata.voteCount,
                    Modifier.padding(top = 6.dp),
                )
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
    // The actions item reads the next-episode state from the State passed in.
    item { seriesActionsItem(series, palette, onMatch, state, model) }
    series.metadata.overview?.takeIf { it.isNotBlank() }?.let { overview ->
        item(key = "overview") { seriesOverviewItem(overview, series) }
    }
    // Credits always appear for a series and are read from state.value.credits.
    item(key = "credits") { CreditsSection(state.value.credits) }
    // Tabs appear only with more than one season group; a single group shows its episodes
    // directly.
    if (seasons.size > 1) {
        item { seriesTabsItem(tabLabels, seasons, selectedTab) }
    }
    // A season header is emitted only when the active group has a season number and seasonInfo
    // holds a match for it. Its key includes that number, for example "season-2".
    activeSeason?.season?.let { season ->
        state.value.seasonInfo[season]?.let { match ->
            item(key = "season-${match.season}") { SeasonHeader(match) }
        }
    }
    // A fixed 8 dp gap before the episode rows.
    item { Spacer(Modifier.height(8.dp)) }
    // Episodes of the active season are keyed by id, and LazyColumn requires distinct keys, so ids
    // within a season must not repeat. With no active season, the list is empty.
    items(activeSeason?.episodes.orEmpty(), key = { it.id }) { episode ->
        EpisodeRow(item = episode, onClick = { onEpisodeClick(episode) })
    }
}

// Series detail list items: the action buttons, the overview section and the season tabs.
@Composable
fun LazyItemScope.seriesActionsItem(
    series: Series,
    palette: ArtworkPalette,
    onMatch: (MatchTarget) -> Unit,
    state: State<SeriesUiState>,
    model: SeriesViewModel,
) {
    // Spaced column holding the optional next-episode button, the optional confirmation note and
    // the match button.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The next-episode button appears only when the state supplies a next item.
        state.value.next?.let { next ->
            val label = if (next.resuming) {
                // Resuming and starting fresh use different strings. Both name the episode by its
                // code, falling back to episodeTitle when the code is null.
                stringResource(R.string.video_resume_episode, next.item.episodeCode ?: episodeTitle(next.item))
            } else {
                stringResource(R.string.video_watch_next_episode, next.item.episodeCode ?: episodeTitle(next.item))
            }
            // A click calls playNext on the model through a bound reference, with no arguments.
            NeoButton(
                text = label,
                icon = TalnoToIcons.play,
                style = NeoButtonStyle.Tinted,
                accent = palette.accent,
                modifier = Modifier.fillMaxWidth(),
                onClick = model::playNext,
            )
        }
        // Same confirmation note as the video screen, driven by the series metadata status.
        if (series.metadata.status == MatchStatus.NeedsConfirmation) {
            Text(
                text = stringResource(R.string.video_match_needs_confirmation),
                style = TalnoToType.support,
                color = palette.accent,
            )
        }
        // The target is always the series key, so this button appears for every loaded series.
        NeoButton(
            text = stringResource(R.string.video_match_action),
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
        // Heading semantics mark the label as the section title for accessibility services.
        Text(
            text = stringResource(R.string.video_section_overview),
            modifier = Modifier.semantics { heading() },
            color = MaterialTheme.colorScheme.primary,
            style = TalnoToType.micro,
        )
        // The save key joins "series-overview-" with the series key, so it differs for each
        // series.
        OverviewText(
            text = text,
            saveKey = "series-overview-${series.key}",
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}

/**
 * Tab row for the season groups, where items is used only to bound the selection through
 * lastIndex. Callers must pass a non-empty list: with none, lastIndex is -1 and coerceIn(0, -1)
 * throws. seriesDetailItems calls this only with more than one group.
 */
@Composable
fun LazyItemScope.seriesTabsItem(
    tabs: List<String>,
    items: List<Any>,
    state: MutableIntState,
) {
    Box(modifier = Modifier.padding(top = 12.dp)) {
        // The shown selection is clamped, but onSelect stores the raw tapped index in the shared
        // state that SeriesDetailScreen reads.
        NeoTabs(
            tabs = tabs,
            selected = state.intValue.coerceIn(0, items.lastIndex),
            onSelect = { index -> state.intValue = index },
        )
    }
}

@Composable
private fun EpisodeRow(item: VideoItem, onClick: () -> Unit) {
    // The whole row is clickable, and clickable comes before padding so the padded area also
    // responds; the 56 dp minimum height keeps short rows easy to tap.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).defaultMinSize(minHeight = 56.dp)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 24 dp column holds the episode number, left blank when it is null, so titles
        // line up across rows.
        Text(
            item.episode?.toString().orEmpty(), modifier = Modifier.width(24.dp),
            style = TalnoToType.tech, color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // A 104 dp wide 16:9 thumbnail is about 58.5 dp tall, with the progress marks overlaid at
        // the same size.
        Box(Modifier.width(104.dp)) {
            ArtworkImage(item.artwork, Modifier.fillMaxWidth().aspectRatio(16f / 9f), cornerRadius = 8.dp)
            VideoProgressAndWatched(item, Modifier.matchParentSize())
        }
        Column(Modifier.weight(1f)) {
            Text(
                episodeTitle(item), style = TalnoToType.rowTitle,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            // The air date and a positive duration are joined by a middle dot. Either one alone
            // shows without a separator, and with neither the line is empty.
            val line = listOfNotNull(
                formatReleaseDate(item.metadata.airDate),
                item.durationMs.takeIf { it > 0 }?.let(::formatDurationHuman),
            ).joinToString(" · ")
            // Capped at one line, so a long date and duration pair does not wrap.
            Text(line, style = TalnoToType.support, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
            // Overview is shown only when present and not blank.
            item.metadata.overview?.takeIf { it.isNotBlank() }?.let { overview ->
                Text(
                    overview, style = TalnoToType.support, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                    maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
    }
}

/**
 * Header for the active season, built from a SeasonMatch: an optional local poster, the name, air
 * date and episode count, and the overview.
 */
@Composable
private fun SeasonHeader(match: SeasonMatch) {
    val local = match.posterLocalPath
    val poster = if (local != null) ArtworkRef(match.season, "file://$local") else null
    val airText = match.airDate?.let(::formatReleaseDate)
    // The count is shown only when above zero. For example, 10 picks the plural form for 10 and
    // passes 10 as the argument.
    val episodesText =
        match.episodeCount?.takeIf { it > 0 }?.let {
            pluralStringResource(R.plurals.video_season_episodes, it, it)
        }
    // Empty when there is neither an air date nor a positive count. The check below does not look
    // at match.name, so a season with only a name renders nothing.
    val meta =
        listOfNotNull(airText, episodesText).joinToString(" · ")
    // Nothing to show: no poster, no metadata and no overview.
    if (poster == null && meta.isEmpty() && match.overview.isNullOrBlank()) return
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (poster != null) {
            // A smaller poster than the title block's: 64 dp wide at 2:3, about 96 dp tall.
            ArtworkImage(poster, Modifier.width(64.dp).aspectRatio(2f / 3f), 8.dp)
        }
        Column(modifier = Modifier.weight(1f)) {
            match.name?.let {
                Text(text = it, style = TalnoToType.rowTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (meta.isNotEmpty()) {
                Text(
                    text = meta,
                    style = TalnoToType.support,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The season overview is capped at three lines, and only non-blank text is shown.
            match.overview?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(top = 4.dp),
                    style = TalnoToType.support,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Maps a series status to a readable label, or `null` for statuses without one.
 */
@Composable
private fun seriesStatusText(status: String?): String? =
    when (status) {
        "Canceled" -> stringResource(R.string.video_status_canceled)
        "Ended" -> stringResource(R.string.video_status_ended)
        "Returning Series", "In Production" -> stringResource(R.string.video_status_returning)
        else -> null
    }
